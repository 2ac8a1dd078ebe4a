package com.dianping.picasso.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.params.PicassoModelParams;

import java.nio.Buffer;

/**
 * One node of the view tree a page script lays out. Nodes arrive as an archive whose members are
 * keyed by the low 16 bits of the member name's hashCode; a node's {@code type} names the view
 * wrapper (see {@link PicassoViewMap}) whose decoder builds the node's own model class.
 */
public class PicassoModel implements Decoding, Parcelable {

    protected static int hash(String name) {
        return 0xffff & name.hashCode();
    }

    private static final int TYPE = hash("type");
    private static final int VIEW_ID = hash("viewId");
    private static final int HOST_ID = hash("hostId");
    private static final int KEY = hash("key");
    private static final int TAG = hash("tag");
    private static final int X = hash("x");
    private static final int Y = hash("y");
    private static final int WIDTH = hash("width");
    private static final int HEIGHT = hash("height");
    private static final int HIDDEN = hash("hidden");
    private static final int ALPHA = hash("alpha");
    private static final int BACKGROUND_COLOR = hash("backgroundColor");
    private static final int CORNER_RADIUS = hash("cornerRadius");
    private static final int BORDER_WIDTH = hash("borderWidth");
    private static final int BORDER_COLOR = hash("borderColor");
    private static final int START_COLOR = hash("startColor");
    private static final int END_COLOR = hash("endColor");
    private static final int ORIENTATION = hash("orientation");
    private static final int ACTIONS = hash("actions");
    private static final int GA_LABEL = hash("gaLabel");
    private static final int STATISTICS_INFO = hash("statisticsInfo");

    private static final ThreadLocal<ModelReader> READER = new ThreadLocal<>();

    /**
     * Builds the model class of the node about to be read: the decoder of the wrapper registered
     * for the node's type, else a plain PicassoModel.
     */
    public static final DecodingFactory<PicassoModel> PICASSO_DECODER = new DecodingFactory<PicassoModel>() {
        @Override
        public PicassoModel[] createArray(int size) {
            return new PicassoModel[size];
        }

        @Override
        public PicassoModel createInstance() {
            ModelReader reader = READER.get();
            if (reader != null) {
                BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(reader.peekType());
                if (wrapper != null && wrapper.getDecodingFactory() != null) {
                    Object model = wrapper.getDecodingFactory().createInstance();
                    if (model instanceof PicassoModel) {
                        return (PicassoModel) model;
                    }
                }
            }
            return new PicassoModel();
        }
    };

    /** Hash of the type name; 0 for a node without a type. */
    public int type;
    public String viewId;
    public String hostId;
    public int key = -1;
    public String tag;
    public float x;
    public float y;
    public float width;
    public float height;
    public boolean hidden;
    public float alpha = 1;
    public String backgroundColor;
    public float cornerRadius;
    public float borderWidth;
    public String borderColor;
    public String startColor;
    public String endColor;
    public int orientation;
    public String[] actions;
    /** Element name the view's own user events are reported under. */
    public String gaLabel;
    /** Statistics JSON of the node ({cid, view_bid, tap_bid, val_lab, ad_lab}) for exposure and click tracking. */
    public String statisticsInfo;

    public PicassoModelParams viewParams;
    /** The archive of a root model, kept so the tree can go through a Parcel. */
    public byte[] archive;
    private boolean decoded;

    public static int typeOf(String typeName) {
        return TextUtils.isEmpty(typeName) ? 0 : typeName.hashCode();
    }

    /**
     * Decodes a root model (and its subtree) from an archive; an empty archive gives a null model.
     */
    public static PicassoModel fromArchive(byte[] archive) throws ArchiveException {
        if (archive == null || archive.length == 0) {
            return new PicassoModel();
        }
        ModelReader reader = new ModelReader(archive);
        ModelReader outer = READER.get();
        READER.set(reader);
        try {
            PicassoModel model = reader.readObject(PICASSO_DECODER);
            model.archive = archive;
            return model;
        } finally {
            READER.set(outer);
        }
    }

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        decoded = true;
        int member;
        while ((member = unarchived.readMemberHash16()) > 0) {
            readExtraProperty(member, unarchived);
        }
        switchModel();
    }

    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        if (key == TYPE) {
            type = typeOf(unarchived.readString());
        } else if (key == VIEW_ID) {
            viewId = unarchived.readString();
        } else if (key == HOST_ID) {
            hostId = unarchived.readString();
        } else if (key == KEY) {
            this.key = (int) unarchived.readDouble();
        } else if (key == TAG) {
            tag = unarchived.readString();
        } else if (key == X) {
            x = (float) unarchived.readDouble();
        } else if (key == Y) {
            y = (float) unarchived.readDouble();
        } else if (key == WIDTH) {
            width = (float) unarchived.readDouble();
        } else if (key == HEIGHT) {
            height = (float) unarchived.readDouble();
        } else if (key == HIDDEN) {
            hidden = unarchived.readBoolean();
        } else if (key == ALPHA) {
            alpha = (float) unarchived.readDouble();
        } else if (key == BACKGROUND_COLOR) {
            backgroundColor = unarchived.readString();
        } else if (key == CORNER_RADIUS) {
            cornerRadius = (float) unarchived.readDouble();
        } else if (key == BORDER_WIDTH) {
            borderWidth = (float) unarchived.readDouble();
        } else if (key == BORDER_COLOR) {
            borderColor = unarchived.readString();
        } else if (key == START_COLOR) {
            startColor = unarchived.readString();
        } else if (key == END_COLOR) {
            endColor = unarchived.readString();
        } else if (key == ORIENTATION) {
            orientation = (int) unarchived.readDouble();
        } else if (key == ACTIONS) {
            actions = unarchived.readStringArray();
        } else if (key == GA_LABEL) {
            gaLabel = unarchived.readString();
        } else if (key == STATISTICS_INFO) {
            statisticsInfo = unarchived.readString();
        } else {
            unarchived.skipAny();
        }
    }

    /** Turns the dp values of the model into the pixel values of its params. */
    public void switchModel() {
        viewParams = new PicassoModelParams();
        viewParams.switchModel(this);
    }

    public PicassoModelParams getViewParams() {
        return viewParams;
    }

    public boolean isNull() {
        return !decoded;
    }

    public boolean equalComponentId(PicassoModel other) {
        return other != null && viewId != null && viewId.equals(other.viewId);
    }

    /** Replaces a child with the same component id; a leaf has none. */
    public boolean transformComponent(PicassoModel node) {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(archive == null ? new byte[0] : archive);
    }

    public static final Creator<PicassoModel> CREATOR = new Creator<PicassoModel>() {
        @Override
        public PicassoModel createFromParcel(Parcel source) {
            try {
                return fromArchive(source.createByteArray());
            } catch (ArchiveException e) {
                return new PicassoModel();
            }
        }

        @Override
        public PicassoModel[] newArray(int size) {
            return new PicassoModel[size];
        }
    };

    /** Reads ahead for the type of the object whose members start at the current position. */
    private static class ModelReader extends Unarchived {
        ModelReader(byte[] data) {
            super(data);
        }

        int peekType() {
            int start = byteBuffer.position();
            if (start == 0 || byteBuffer.get(start - 1) != 'O') {
                return 0;
            }
            int type = 0;
            try {
                int member;
                while ((member = readMemberHash16()) > 0) {
                    if (member == TYPE) {
                        type = typeOf(readString());
                        break;
                    }
                    skipAny();
                }
            } catch (Exception e) {
                type = 0;
            } finally {
                ((Buffer) byteBuffer).position(start);
            }
            return type;
        }
    }
}
