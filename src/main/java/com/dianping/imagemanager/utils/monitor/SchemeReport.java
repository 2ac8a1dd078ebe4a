/*
 * Extends the image report with the current page scheme and a short page history taken from
 * SchemeHistory.records. A first pass finds the history entry for the scheme reported by the
 * context, and a second pass starts there and collects up to four distinct page URIs, each cut to
 * 250 characters and ending in a newline.
 */
package com.dianping.imagemanager.utils.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.judas.interfaces.SchemeProvider;
import com.dianping.util.SchemeHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeReport extends PhotoReportTask {

    public SchemeReport(MonitorParams params) {
        super(params);
    }

    /**
     * 构造包含scheme信息的JSONObject
     */
    @Override
    protected JSONObject buildJson() {
        // Counts page ids added to the history, capped by pageSize.
        int size = 0;
        JSONObject json = super.buildJson();
        try {
            // Stays 0 when the context is not a SchemeProvider or no entry matches, so the history
            // then starts at the first record.
            int selectedSchemeIndex = 0;
            if(context instanceof SchemeProvider){
                final String scheme = ((SchemeProvider)context).getScheme();

                if(!TextUtils.isEmpty(scheme)){
                    for (int i = 0; i < SchemeHistory.records.size(); i++) {
                        String schemeURL = SchemeHistory.records.get(i);
                        if(TextUtils.isEmpty(schemeURL)){
                            continue;
                        }

                        final String spacing = " ";
                        String[] splitTexts = schemeURL.split(spacing);
                        final int length = 4;
                        // Only records with exactly four space-separated tokens whose first token
                        // starts with show are page records; the second token is the page URI.
                        if(splitTexts.length != length || !splitTexts[0].startsWith("show")){
                            continue;
                        }

                        Uri uri = Uri.parse(splitTexts[1]);
                        // Picks the first record whose URI uses the dianping scheme and whose host
                        // equals the provider's scheme.
                        if("dianping".equals(uri.getScheme()) && scheme.equals(uri.getHost())){
                            selectedSchemeIndex = i;
                            break;
                        }
                    }
                }
                json.put("scheme", scheme);
            }

            String pageId = null;
            final int maxLength = 250, pageSize = 4;
            StringBuilder sb = new StringBuilder();
            for(int i=selectedSchemeIndex; i<SchemeHistory.records.size(); i++){
                String schemeURL = SchemeHistory.records.get(i);
                if(TextUtils.isEmpty(schemeURL)){
                    continue;
                }

                final String spacing = " ";
                String[] splitTexts = schemeURL.split(spacing);
                final int length = 4;
                if(splitTexts.length != length || !splitTexts[0].startsWith("show")){
                    continue;
                }

                final String newPageId = splitTexts[1];
                // Only a repeat of the page just added is skipped, so a sequence A, A, B, A yields
                // A, B, A.
                if(TextUtils.isEmpty(newPageId) || newPageId.equals(pageId)){
                    continue;
                }

                pageId = newPageId;
                // Ids longer than 250 characters are cut to their first 250.
                sb.append(pageId.length() > maxLength ? pageId.substring(0, maxLength) : pageId).append("\n");
                size++;
                if(size >= pageSize){
                    break;
                }
            }
            json.put("schemeHistory", sb.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
