/*
 * Parses the page's search-bar settings into a SearchBarInput and returns it as the command
 * result, recording in the message code whether parsing worked. A handler implements
 * SetSearchBarListener to apply those settings.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public class SetSearchBarCommand extends JsAbstractWebviewCodeCommand {

    /**
     * Gson fills these fields by name; a missing number stays 0 and a missing string stays null.
     */
    public static class SearchBarInput {
        //是否隐藏搜索框
        int isShowSearch;
        // 搜索框中的placehold内容
        String searchText;
        // 字体颜色
        String searchTextColor;
        //默认从哪个频道进行搜索
        long searchCateId;

        public int getIsShowSearch() {
            return isShowSearch;
        }

        public void setIsShowSearch(int isShowSearch) {
            this.isShowSearch = isShowSearch;
        }

        public String getSearchText() {
            return searchText;
        }

        public void setSearchText(String searchText) {
            this.searchText = searchText;
        }

        public String getSearchTextColor() {
            return searchTextColor;
        }

        public void setSearchTextColor(String searchTextColor) {
            this.searchTextColor = searchTextColor;
        }

        public long getSearchCateId() {
            return searchCateId;
        }

        public void setSearchCateId(long searchCateId) {
            this.searchCateId = searchCateId;
        }
    }

    @Override
    protected Object onExecute(CommandResponse message) {

        Object result = null;
        // Overwritten on every path below: 10 after a parse, 11 if anything in the try throws.
        message.setCode(12);

        try {
            // Gson returns null for an empty payload, so getCode() can be 10 while the result is null.
            result = new Gson().fromJson(this.message.getArgs(), SearchBarInput.class);
            message.setCode(10);
        } catch (Throwable e) {
            message.setCode(11);
            // On failure the result is the exception's message text rather than a SearchBarInput.
            result = e.getMessage();
        }

        return result;
    }


    /**
     * 设置回调接口，用于收到js发来的消息后，执行setSearchBar动作
     */
    public interface SetSearchBarListener {

        /**
         * Receives the parsed settings; SetSearchBarResponseHnadler may pass null here.
         */
        void onSetSearchBar(SearchBarInput setSearchBar);
    }
}
