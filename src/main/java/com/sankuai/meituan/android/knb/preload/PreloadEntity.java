/*
 * Models the stored preload config for JSON: a launch list of (level, name) pairs and one list of
 * config items for each of levels 0 to 3. Every field carries Gson's @Expose and a
 * runtime-retained @Name whose value matches the PreloadConfig constants. A config item's inherit
 * names an item one level lower, and its content goes to the page's preload script.
 */
package com.sankuai.meituan.android.knb.preload;

import com.google.gson.annotations.Expose;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import org.json.JSONObject;

public class PreloadEntity {

    @Expose
    @Name (name = PreloadConfig.LAUNCH)
    List<PreloadLaunchItem> launch;

    @Expose
    @Name (name = PreloadConfig.LEVEL0)
    List<PreloadConfigItem> level0;

    @Expose
    @Name (name = PreloadConfig.LEVEL1)
    List<PreloadConfigItem> level1;

    @Expose
    @Name (name = PreloadConfig.LEVEL2)
    List<PreloadConfigItem> level2;

    @Expose
    @Name (name = PreloadConfig.LEVEL3)
    List<PreloadConfigItem> level3;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Name {
        String name() default "";
    }

    class PreloadLaunchItem {
        @Expose
        @Name(name = "level")
        int level;

        @Expose
        @Name(name = "name")
        String name;
    }

    class PreloadConfigItem {

        @Expose
        @Name(name = "inherit")
        String inherit;

        @Expose
        @Name (name = "name")
        String name;

        @Expose
        @Name (name = "content")
        JSONObject content;
    }


}
