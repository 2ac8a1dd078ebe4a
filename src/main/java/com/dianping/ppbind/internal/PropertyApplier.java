/*
 * Applies animation-driven values to Android views: most public static setters take a view, a raw
 * value, an options map, a binding object and a HostContext, check the value's runtime type, and
 * hand the view change to runOnUiThread2. Values arrive as Double, String, Integer or ArrayList,
 * and most setters ignore a value of any other type. Translation, size, margin, scroll, stroke and
 * corner lengths pass through binding.a before use, while rotation, scale and alpha are applied
 * exactly as given. The border and background setters read a PicassoModel from the view's tag to
 * supply the parts of the drawable that the incoming value does not carry. Each view change runs
 * only when the host context is an Activity.
 */
package com.dianping.ppbind.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.android.bindingx.core.e;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.R;
import com.dianping.picasso.model.PicassoModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

public class PropertyApplier {

    /**
     * Returns the PicassoModel stored in the view's tag under R.id.id_picasso_model. It returns
     * null when the view is null, when the tag is missing or when the tag holds another type.
     */
    private static PicassoModel getPicassoModel(View view) {
        if (view != null) {
            Object object = view.getTag(R.id.id_picasso_model);
            if (object instanceof PicassoModel) {
                return (PicassoModel)object;
            }
        }

        return null;
    }

    /**
     * Accepts either a list of at least two Doubles, giving x and y, or a single Double that is
     * used for both axes. Each number passes through binding.a before it is set, so a list of
     * [4.0, 10.0] becomes translationX = binding.a(4.0) and translationY = binding.a(10.0).
     */
    public static void setTranslation(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof ArrayList) {
            ArrayList valueArray = (ArrayList)value;
            // Elements past the second are ignored. A list that is shorter than two, or whose
            // first two entries are not both Double, leaves the view unchanged.
            if (valueArray.size() >= 2 && valueArray.get(0) instanceof Double && valueArray.get(1) instanceof Double) {
                double x = ((Double)valueArray.get(0)).doubleValue();
                double y = ((Double)valueArray.get(1)).doubleValue();

                // The copies are final so the Runnable can capture them. The Runnable runs later
                // on the UI thread, after this method has returned.
                final double finalX = x;
                final double finalY = y;
                runOnUiThread2(host, new Runnable() {
                    @Override
                    public void run() {
                        view.setTranslationX((float)binding.a(finalX));
                        view.setTranslationY((float)binding.a(finalY));
                    }
                });
            }
        } else if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setTranslationX((float)binding.a(temp));
                    view.setTranslationY((float)binding.a(temp));
                }
            });
        }
    }

    /**
     * Sets only the horizontal translation, using binding.a of the Double. A value of any other
     * type is ignored.
     */
    public static void setTranslationX(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setTranslationX((float)binding.a(temp));
                }
            });
        }
    }

    public static void setTranslationY(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setTranslationY((float)binding.a(temp));
                }
            });
        }
    }

    /**
     * The rotation in degrees is set from the raw Double, without passing through binding.a.
     * setRotationX and setRotationY below follow the same pattern for the other axes.
     */
    public static void setRotation(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setRotation((float)temp);
                }
            });
        }
    }

    public static void setRotationX(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setRotationX((float)temp);
                }
            });
        }
    }

    public static void setRotationY(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setRotationY((float)temp);
                }
            });
        }
    }

    /**
     * Scale factors are applied without binding.a. A list such as [2.0, 0.5] doubles the width and
     * halves the height, and a single Double like 1.5 scales both axes equally.
     */
    public static void setScale(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof ArrayList) {
            ArrayList valueArray = (ArrayList)value;
            // Uses the same acceptance rule as setTranslation: the list needs at least two
            // entries, and the first two must both be Double.
            if (valueArray.size() >= 2 && valueArray.get(0) instanceof Double && valueArray.get(1) instanceof Double) {
                double scaleX = ((Double)valueArray.get(0)).doubleValue();
                double scaleY = ((Double)valueArray.get(1)).doubleValue();

                final double finalScaleX = scaleX;
                final double finalScaleY = scaleY;
                runOnUiThread2(host, new Runnable() {
                    @Override
                    public void run() {
                        view.setScaleX((float)finalScaleX);
                        view.setScaleY((float)finalScaleY);
                    }
                });
            }
        } else if (value instanceof Double) {
            final double tempScale = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScaleX((float)tempScale);
                    view.setScaleY((float)tempScale);
                }
            });
        }
    }

    /**
     * Scales only the x axis with the raw Double. setScaleY does the same for y.
     */
    public static void setScaleX(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double tempScaleX = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScaleX((float)tempScaleX);
                }
            });
        }
    }

    public static void setScaleY(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double tempScaleY = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScaleY((float)tempScaleY);
                }
            });
        }
    }

    /**
     * The width is binding.a of the Double, and the cast to int truncates toward zero, so a
     * converted 10.7 becomes 10. The view's existing LayoutParams object is changed in place and
     * then handed back with setLayoutParams, which makes the view request a new layout.
     */
    public static void setWidth(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double width = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
                    layoutParams.width=(int)binding.a(width);
                    view.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Works like setWidth but writes the height field of the LayoutParams.
     */
    public static void setHeight(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double height = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
                    layoutParams.height=(int)binding.a(height);
                    view.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * The margin is converted with binding.a and truncated to int. It is written only when the
     * view's LayoutParams are MarginLayoutParams. For any other LayoutParams type the value is
     * dropped without a call to setLayoutParams.
     */
    public static void setLeftMargin(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double margin = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams)layoutParams).leftMargin=(int)binding.a(margin);
                        view.setLayoutParams(layoutParams);
                    }

                }
            });
        }
    }

    /**
     * Shows or hides the soft keyboard for this view. A Double is first turned into its string
     * form, so both "true" and 1.0 show the keyboard, and both "false" and 0.0 hide it.
     */
    public static void setSoftInputVisible(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {

        if ( value instanceof Double) {
            // Double-to-String concatenation produces text like "1.0" or "0.0". A value such as
            // 2.0 becomes "2.0", matches neither branch below and does nothing.
            value = value + "";
        }

        if (value instanceof String) {
            final String text = (String)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    if (text.equals("true") || text.equals("1.0")) {
                        // The keyboard is left alone when the host has no context at that moment.
                        if (host.getContext() != null){
                            InputMethodManager imm = (InputMethodManager)host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // SHOW_FORCED asks the input method to show the keyboard for this
                            // view.
                            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                        }
                    } else if (text.equals("false") || text.equals("0.0")) {
                        if (host.getContext() != null) {
                            InputMethodManager imm = (InputMethodManager)host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hiding goes through the window token of the view, so it depends on
                            // the view being attached to a window.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors setLeftMargin but writes topMargin. It ignores views whose LayoutParams are not
     * MarginLayoutParams.
     */
    public static void setTopMargin(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double margin = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams)layoutParams).topMargin=(int)binding.a(margin);
                        view.setLayoutParams(layoutParams);
                    }

                }
            });
        }
    }

    /**
     * Unlike the other setters, this one takes no binding parameter. The Double is stringified in
     * the same way as in setSoftInputVisible, so 1.0 and "true" are handled alike, and any other
     * string leaves the visibility unchanged.
     */
    public static void setVisibility(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final HostContext host) {

        if ( value instanceof Double) {
            value = value + "";
        }

        if (value instanceof String) {
            final String text = (String)value;
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    // a true value hides the view, a false value shows it
                    if (text.compareTo("true") == 0 || text.compareTo("1.0") == 0) {
                        view.setVisibility(View.INVISIBLE);
                    } else if (text.compareTo("false") == 0 || text.compareTo("0.0") == 0) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The color may be a String, which is checked with PicassoUtils.isValidColor and then parsed
     * with Color.parseColor, or an Integer, which is used as a packed ARGB int. Any other type
     * returns before anything is posted.
     */
    public static void setBackgroundColor(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        final int colorValue;

        if (value instanceof String) {
            String text = (String)value;
            if (!PicassoUtils.isValidColor(text)) {
                return;
            }

            colorValue = Color.parseColor(text);
        } else if (value instanceof Integer) {
            colorValue = ((Integer)value).intValue();
        } else {
            return;
        }

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = view.getBackground();
                Object object = view.getTag(R.id.id_picasso_model);
                // The background is recolored only when it is a GradientDrawable and the view
                // carries a PicassoModel.
                if (drawable instanceof GradientDrawable && object instanceof PicassoModel) {
                    ((GradientDrawable)drawable).setColor(colorValue);
                    // When the model has valid start and end colors, they replace the solid color
                    // just set with a two-color gradient. The model's orientation field serves as
                    // an index into GradientDrawable.Orientation.values().
                    if (PicassoUtils.isValidColor(((PicassoModel)object).startColor) && PicassoUtils.isValidColor(((PicassoModel)object).endColor)) {
                        ((GradientDrawable)drawable).setColors(new int[]{Color.parseColor(((PicassoModel)object).startColor), Color.parseColor(((PicassoModel)object).endColor)});
                        ((GradientDrawable)drawable).setOrientation(GradientDrawable.Orientation.values()[((PicassoModel)object).orientation]);
                    }
                }
                // The view's current background is assigned back to it whether or not the branch
                // above modified it.
                view.setBackgroundDrawable(drawable);
            }
        });
    }

    /**
     * The color is parsed on the caller's thread with the same rules as setBackgroundColor. A view
     * that is not a TextView is skipped before any Runnable is posted.
     */
    public static void setTextColor2(@NonNull final View view, @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        final int colorValue;

        if (value instanceof String) {
            String text = (String)value;
            if (!PicassoUtils.isValidColor(text)) {
                return;
            }

            colorValue = Color.parseColor(text);
        } else if (value instanceof Integer) {
            colorValue = ((Integer)value).intValue();
        } else {
            return;
        }

        if (view instanceof TextView) {
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    ((TextView)view).setTextColor(colorValue);
                }
            });
        }
    }

    /**
     * The list form needs exactly two entries, which are cast straight to Double for x and y. A
     * single Double scrolls both axes to the same offset. Each offset is binding.a of the value
     * truncated to int, because setScrollX and setScrollY take pixels as int.
     */
    public static void setScroll(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof ArrayList) {
            if (((ArrayList)value).size() == 2) {
                final double x = (Double)((ArrayList)value).get(0);
                final double y = (Double)((ArrayList)value).get(1);

                runOnUiThread2(host, new Runnable() {
                    @Override
                    public void run() {
                        view.setScrollX((int)binding.a(x));
                        view.setScrollY((int)binding.a(y));
                    }
                });
            }
        } else if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScrollX((int)binding.a(temp));
                    view.setScrollY((int)binding.a(temp));
                }
            });
        }
    }

    /**
     * Sets only the horizontal scroll offset, as binding.a of the Double truncated to int.
     * setScrollY does the same for the vertical offset.
     */
    public static void setScrollX(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScrollX((int)binding.a(temp));
                }
            });
        }
    }

    public static void setScrollY(@NonNull final View view, @NonNull final Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setScrollY((int)binding.a(temp));
                }
            });
        }
    }

    /**
     * Any value that is neither Double nor String leaves text as the empty string, so the TextView
     * is cleared rather than left unchanged.
     */
    public static void setText2(final @NonNull View view, final @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        String text = "";
        if (value instanceof Double) {
            // The NumberFormat comes from the default locale, so the decimal separator follows
            // that locale. It rounds to its default number of fraction digits, which is three, so
            // 3.14159 becomes 3.142.
            NumberFormat nf = NumberFormat.getInstance();
            // With grouping turned off, 1234567.0 is written as 1234567 and not as 1,234,567.
            nf.setGroupingUsed(false);
            text = nf.format(value);
        } else if (value instanceof String) {
            text = (String)value;
        }
        final String resultText = text;
        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                if (view instanceof TextView) {
                    ((TextView)view).setText(resultText);
                }
            }
        });
    }

    /**
     * The color is parsed as in setBackgroundColor. The stroke width comes from the borderWidth of
     * the PicassoModel attached to the view and passes through binding.a.
     */
    public static void setBorderColor(final @NonNull View view, final @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        final int colorValue;
        if (value instanceof String) {
            String text = (String)value;
            if (!PicassoUtils.isValidColor(text)) {
                return;
            }

            colorValue = Color.parseColor(text);
        } else if (value instanceof Integer) {
            colorValue = ((Integer)value).intValue();
        } else {
            return;
        }

        runOnUiThread2(host, new Runnable() {
            @Override
            public void run() {
                Drawable drawable = view.getBackground();
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable)drawable).setStroke(((int)binding.a(getPicassoModel(view).borderWidth)), colorValue);
                }
                view.setBackgroundDrawable(drawable);
            }
        });
    }

    /**
     * Expects a list of exactly five entries: four corner flags in the order top-left, top-right,
     * bottom-right, bottom-left, followed by one radius. A flag counts as set when it is a nonzero
     * Double, and a non-Double entry counts as unset. A missing radius stays 0.
     */
    public static void setCornerRadii2(final @NonNull View view, final @NonNull Object value, final @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof ArrayList) {
            ArrayList valueArray = (ArrayList)value;
            if (valueArray.size() == 5) {
                boolean topLeft = false;
                if (valueArray.get(0) instanceof Double) {
                    topLeft = (((Double)valueArray.get(0)).doubleValue() != 0);
                }
                boolean topRight = false;
                if (valueArray.get(1) instanceof Double) {
                    topRight = (((Double)valueArray.get(1)).doubleValue() != 0);
                }

                boolean bottomRight = false;
                if (valueArray.get(2) instanceof Double) {
                    bottomRight =(((Double)valueArray.get(2)).doubleValue() != 0);
                }
                boolean bottomLeft = false;
                if (valueArray.get(3) instanceof Double) {
                    bottomLeft = (((Double)valueArray.get(3)).doubleValue() != 0);
                }

                // The radius is kept as a boxed Double so the final copy below can be captured by
                // the Runnable.
                Double radius = 0.00;
                if (valueArray.get(4) instanceof Double) {
                    radius = ((Double)valueArray.get(4)).doubleValue();
                }

                final boolean finalTopLeft = topLeft;
                final boolean finalTopRight = topRight;
                final boolean finalBottomLeft = bottomLeft;
                final boolean finalBottomRight = bottomRight;
                final Double finalRadius = radius;
                runOnUiThread2(host, new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = view.getBackground();
                        if (drawable instanceof GradientDrawable) {
                            // GradientDrawable.setCornerRadii takes eight floats, an x and y pair
                            // for each corner in the same order as the flags. For example, [1, 0,
                            // 0, 1, 8] gives binding.a(8) to the top-left and bottom-left pairs
                            // and 0 to the other two corners.
                            float radii[] = new float[]{finalTopLeft ? ((float)binding.a(finalRadius.doubleValue())) : 0, finalTopLeft ? ((float)binding.a(finalRadius.doubleValue())) : 0,
                                finalTopRight ? ((float)binding.a(finalRadius.doubleValue())) : 0, finalTopRight ? ((float)binding.a(finalRadius.doubleValue())) : 0,
                                    finalBottomRight ? ((float)binding.a(finalRadius.doubleValue())) : 0, finalBottomRight ? ((float)binding.a(finalRadius.doubleValue())) : 0,
                                    finalBottomLeft ? ((float)binding.a(finalRadius.doubleValue())) : 0, finalBottomLeft ? ((float)binding.a(finalRadius.doubleValue())) : 0};
                            ((GradientDrawable)drawable).setCornerRadii(radii);
                            view.setBackgroundDrawable(drawable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies one radius, converted with binding.a, to all four corners. This replaces any
     * per-corner radii on the drawable. Backgrounds that are not a GradientDrawable are left
     * untouched.
     */
    public static void setCornerRadius2(final @NonNull View view, final @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = view.getBackground();
                    if (drawable instanceof GradientDrawable) {
                        ((GradientDrawable) drawable).setCornerRadius((float)binding.a(temp));
                        view.setBackgroundDrawable(drawable);
                    }
                }
            });
        }
    }

    /**
     * The stroke color comes from the borderColor of the view's PicassoModel. The stroke is
     * changed only when that color passes isValidColor and the background is a GradientDrawable.
     * The width is binding.a of the Double truncated to int.
     */
    public static void setBorderWidth(final @NonNull View view, final @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double temp = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = view.getBackground();
                    if (drawable instanceof GradientDrawable && PicassoUtils.isValidColor(getPicassoModel(view).borderColor)) {
                        ((GradientDrawable) drawable).setStroke(((int)binding.a(temp)), Color.parseColor(getPicassoModel(view).borderColor));
                    }
                    view.setBackgroundDrawable(drawable);
                }
            });
        }
    }

    /**
     * Alpha is set from the raw Double, with no conversion or clamping in this method.
     */
    public static void setAlpha(final @NonNull View view, final @NonNull Object value, @NonNull Map<String, Object> options, @NonNull final e.b binding, @NonNull final HostContext host) {
        if (value instanceof Double) {
            final double alpha = ((Double) value).doubleValue();
            runOnUiThread2(host, new Runnable() {
                @Override
                public void run() {
                    view.setAlpha((float)alpha);
                }
            });
        }
    }

    /**
     * Every setter goes through here. Activity.runOnUiThread runs the Runnable at once when
     * already on the UI thread and otherwise posts it to the UI thread.
     */
    private static void runOnUiThread2(HostContext host, Runnable runnable) {
        if (host.getContext() instanceof Activity) {
            ((Activity)host.getContext()).runOnUiThread(runnable);
        } else {
            // When the context is not an Activity, the Runnable is dropped and this message is
            // passed to d.c instead, so the property change never reaches the view.
            com.alibaba.android.bindingx.core.d.c("The PCSHost is not instance of Activity");
        }
    }
}
