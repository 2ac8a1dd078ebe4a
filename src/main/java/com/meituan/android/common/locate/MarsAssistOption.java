package com.meituan.android.common.locate;

/**
 * Which third-party assist locator to run ("assist_type_amap", "assist_type_tencent",
 * "assist_type_baidu") and the settings handed to it.
 */
public class MarsAssistOption {
    private final String assistType;
    private final String optionDetail;
    private final String optionExtra;

    public MarsAssistOption(String assistType, String optionDetail, String optionExtra) {
        this.assistType = assistType;
        this.optionDetail = optionDetail;
        this.optionExtra = optionExtra;
    }

    public String getAssistType() {
        return assistType;
    }

    public String getOptionDetail() {
        return optionDetail;
    }

    public String getOptionExtra() {
        return optionExtra;
    }
}
