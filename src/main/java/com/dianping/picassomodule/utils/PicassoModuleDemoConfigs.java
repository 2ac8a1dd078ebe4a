/*
 * Builds an in-memory table that maps demo page names to ordered lists of module groups, where
 * each group is a list of module path strings. The constructor calls initConfig, which creates the
 * map and then calls registerPage once per page; registerPage copies each two-dimensional String
 * array into nested ArrayLists and stores them under the page name. getAgentInfoList then reads
 * the table by page name. getInstance hands out one shared instance that is created on its first
 * call, and each directly constructed instance gets its own separately filled map.
 */
package com.dianping.picassomodule.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicassoModuleDemoConfigs {
    /**
     * Null until the first getInstance call, which stores the instance that later calls return.
     */
    private static PicassoModuleDemoConfigs instance;
    /**
     * Keyed by page name; each value keeps its groups in the order they were listed at
     * registration. Registering the same name again replaces the earlier value.
     */
    Map<String, List<ArrayList<String>>> mapConfigAgentList;

    /**
     * Creates the instance only when none exists yet, so the table is built once for all callers
     * of this method.
     */
    public static PicassoModuleDemoConfigs getInstance() {
        if (instance == null) {
            instance = new PicassoModuleDemoConfigs();
        }

        return instance;
    }

    /**
     * The map is filled here, so getAgentInfoList can answer on any instance as soon as
     * construction returns.
     */
    public PicassoModuleDemoConfigs() {
        initConfig();
    }

    /**
     * A fresh map is created before any registration, because registerPage writes into it. Each of
     * the thirteen pages registered below lists one path per inner array, so each stored group
     * holds exactly one path.
     */
    private void initConfig() {
        mapConfigAgentList = new HashMap<>();
        // A single group, so this page's list has size 1.
        registerPage(
                "picassomodule_demo_main",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_intro_module"
                        }
                }
        );

        // Four groups, stored in this order: loading, loading fail, loading more, empty.
        registerPage(
                "picassomodule_demo_status",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_status_loading_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_status_loading_fail_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_status_loading_more_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_status_empty_module"
                        }
                }
        );

        // Two groups; the link-type module comes before the separator-line module.
        registerPage(
                "picassomodule_demo_section",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_section_link_type_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_section_separator_line_module"
                        }
                }
        );

        //Cell:背景变色；外边距；分割线颜色、左右边距等
        registerPage(
                "picassomodule_demo_cell",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_cell_background_color_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_cell_select_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_cell_separator_line_style_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_cell_margin_module"
                        }
                }
        );

        // Four groups, with base, margin, separator line and select in that order.
        registerPage(
                "picassomodule_demo_grid",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_grid_base_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_grid_margin_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_grid_separator_line_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_grid_select_module"
                        }
                }
        );

        //滚动方式，滚动事件
        registerPage(
                "picassomodule_demo_scroll",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_scroll_normal_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_scroll_page_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_scroll_looppage_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_scroll_gallerypage_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_scroll_vertical_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_scroll_select_module"
                        }
                }
        );

        // Five groups, with top hover first and bottom hover last.
        registerPage(
                "picassomodule_demo_hover",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_hover_top_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_hover_autostophover_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_hover_offset_margin_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_hover_view_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_hover_bottom_module"
                        }
                }
        );

        // Five groups, ending with the anchor module.
        registerPage(
                "picassomodule_demo_tab",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_tab_normal_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_tab_scroll_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_tab_select_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_tab_custom_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_tab_anchor_module"
                        }
                }
        );

        // Two groups: normal first, then bottom.
        registerPage(
                "picassomodule_demo_pop",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_pop_normal_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_pop_bottom_module"
                        }
                }
        );

        // Four groups, in the order tab, cell, section, grid.
        registerPage(
                "picassomodule_demo_list",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_list_tab_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_list_cell_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_list_section_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_list_grid_module"
                        }
                }
        );

        // The paths on this page begin with "picassotab" and "picassoscrolltab" rather than the
        // "picasso_module_demo" prefix used by the other pages.
        registerPage(
                "picassomodule_demo_tabmodule",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picassotab_module_demo_vertical_module"
                        },
                        new String[]{
                                "PicassoModuleDemo/picassoscrolltab_module_demo_horizontal_module"
                        }
                }
        );


        // A single group with one path.
        registerPage(
                "picassomodule_demo_vcview",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_vcview_countdown_module"
                        }
                }
        );

        // The last registration; a single group with one path.
        registerPage(
                "picassomodule_demo_knb",
                new String[][]{
                        new String[]{
                                "PicassoModuleDemo/picasso_module_demo_knb_module"
                        }
                }
        );

    }

    /**
     * Turns each row of agentModules into its own ArrayList, keeping both row order and element
     * order. For example, the 4x1 status array becomes a list of four lists of size 1. An empty
     * outer array stores an empty list. A null array or a null row throws a NullPointerException
     * when its length is read.
     */
    private void registerPage(String pageName, String[][] agentModules) {
        List<ArrayList<String>> list = new ArrayList<>();
        // The outer loop preserves group order, and that order is what getAgentInfoList returns.
        for (int i = 0; i < agentModules.length; i++) {
            String[] agentModule = agentModules[i];
            ArrayList<String> list1 = new ArrayList<>();
            // The inner loop copies the paths one by one into a mutable list.
            for (int i1 = 0; i1 < agentModule.length; i1++) {
                list1.add(agentModule[i1]);
            }
            list.add(list1);
        }
        // put overwrites any list already stored under pageName.
        this.mapConfigAgentList.put(pageName, list);
    }

    /**
     * Returns the list held in the map itself, not a copy, so changes a caller makes to it are
     * seen by later lookups. The result is null when pageName is null or was never registered.
     */
    public List<ArrayList<String>> getAgentInfoList(String pageName) {
        List<ArrayList<String>> agentInfoList = null;
        // With a null name the method returns null without looking anything up.
        if (pageName != null) {
            agentInfoList = this.mapConfigAgentList.get(pageName);
        }
        return agentInfoList;
    }
}
