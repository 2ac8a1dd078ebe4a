/*
 * Turns a JSON array string into a list of Article records, one per array element, copying the
 * title, image, content and link keys when present. Parsing errors are reported and logged, and
 * the caller still gets a list, never null.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.monitor.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleParser {
    public static List<Article> parseArticles(String str) {
        List<Article> articles = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                Object object = array.get(i);
                // Each element is turned back into text and parsed again as an object, so an
                // element that is not a JSON object throws and ends the loop.
                JSONObject obj = new JSONObject(object.toString());
                Article article = new Article();
                if (obj.has("title")) {
                    article.title = obj.getString("title");
                }
                if (obj.has("image")) {
                    article.image = obj.getString("image");
                }
                if (obj.has("content")) {
                    article.content = obj.getString("content");
                }
                if (obj.has("link")) {
                    article.link = obj.getString("link");
                }
                articles.add(article);
            }
        } catch (Exception e) {
            // Any failure stops parsing, and the articles already added stay in the returned list,
            // so malformed input yields a partial or empty list.
            StatisticsReporter.reportDailyThrowable("imui", "MultiLinkParser::getArticles", e);
            ErrorReporter.logWarn("ChatMultiLinkMsgView.getArticles,str= " + str + ",ex=" + e.toString());
        }
        return articles;
    }

    /**
     * Plain holder; a field stays null when its key is missing from the element.
     */
    public static final class Article {
        public String title;
        public String image;
        public String content;
        public String link;
    }
}
