/*
 * Detects user-locked responses. check picks field names by the ApiType fixed at construction and
 * throws UserLockedErrorException when a JSON object's code is 401 through 405. RPC replies carry
 * the text under msg, while passport and general replies use message; all of them use code.
 */
package com.sankuai.model.userlocked;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserLockedAdapter implements UserLockedHandler{

    public enum ApiType {
        PASSPORT,
        RPC,
        GENERAL,
    }

    private final ApiType type;

    public UserLockedAdapter(ApiType type) {
        this.type = type;
    }

    public void check(JsonElement result) throws UserLockedErrorException {
        switch (type) {
            case PASSPORT:
                checkPassport(result);
                break;
            case RPC:
                checkRpc(result);
                break;
            case GENERAL:
                checkGeneral(result);
                break;
        }
    }

    private void checkPassport(JsonElement result) throws UserLockedErrorException {
        checkCodeAndMessage(result, "code", "message");
    }

    private void checkRpc(JsonElement result) throws UserLockedErrorException {
        checkCodeAndMessage(result, "code", "msg");
    }

    private void checkGeneral(JsonElement result) throws UserLockedErrorException {
        checkCodeAndMessage(result, "code", "message");
    }


    /**
     * Non-object results pass without a check. A missing code becomes -1, which is not a lock
     * code. For example, with RPC, {"code":403,"msg":"x"} throws (403, "x"). A lock code with no
     * message field throws with an empty message.
     */
    private void checkCodeAndMessage(JsonElement result, String codeKey, String messageKey) throws UserLockedErrorException {
        if (result.isJsonObject()){
            JsonObject jo = result.getAsJsonObject();
            int code;
            if (jo.has(codeKey)) {
                code = jo.get(codeKey).getAsInt();
            } else {
                code = -1;
            }
            if (isUserLockedCode(code)) {
                String messsage = jo.has(messageKey) ? jo.get(messageKey).getAsString() : "";
                throw new UserLockedErrorException(code, messsage);
            }
        }
    }

    /**
     * Only these five codes count as locked: 400 and 406 pass, and so does the -1 used for a
     * missing code.
     */
    private boolean isUserLockedCode(int code) {
        return code == 405 || code == 404 || code == 403 || code == 402 || code == 401;
    }
}
