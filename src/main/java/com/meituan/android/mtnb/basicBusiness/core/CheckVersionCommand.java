/*
 * Reports, for each API name the page asks about, the version of the registered command, and
 * returns the map synchronously with code 10. Each name in the apis list is split into business,
 * module and method and looked up through the bridge's module manager. Names with no registered
 * command map to "0".
 */
package com.meituan.android.mtnb.basicBusiness.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandMessage;
import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckVersionCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse message) {
        CheckVersionOutput output = new CheckVersionOutput();
        CheckVersionOutputItem item;
        String[] info;
        CommandMessage key;
        NativeCommand command = null;
        if(getJsBridge() != null){
            CheckVersionInput input = null;
            try {
                input = new Gson().fromJson(this.message.getArgs(),CheckVersionInput.class);
            }catch (Exception e){

            }

            // Created even when the input is invalid, so output.data is non-null whenever a bridge
            // exists and only the map size decides success.
            item = new CheckVersionOutputItem(new HashMap<String, String>());


            if(input != null && input.getApis() != null && input.getApis().size() > 0){
                for(String api: input.getApis()){
                    // api names have the form business.module.method
                    info = TextUtils.split(api,"\\.");
                    // Names without exactly two dots are left out of the map; e.g.
                    // "basic.core.delay" is looked up, while "core.delay" is not.
                    if(info != null && info.length == 3){
                        key = new CommandMessage();
                        key.setBusiness(info[0]);
                        key.setModule(info[1]);
                        key.setMethod(info[2]);

                        command = getJsBridge().getModuleManager().getCommand(key);

                        // A repeated name overwrites the same map key with the same lookup result.
                        item.getInfo().put(api,command != null ? command.getVersion() : "0");
                    }
                }
            }
            output.data = item;
        }
        message.setCode(10);

        output.status = 0;
        // Status is 0 in every case. Only message tells an empty map ("failed") from a non-empty
        // one; an empty map also covers a missing bridge or input.
        if(output.data != null && output.data.getInfo() != null && output.data.getInfo().size() > 0){
            output.message = "success";
        }else {
            output.message = "failed";
        }

        return output;
    }

    class CheckVersionOutput {
        int status ;
        String message ;
        CheckVersionOutputItem data ;
    }
    class CheckVersionOutputItem{
        CheckVersionOutputItem(Map<String,String> info){
            this.info = info;
        }
        Map<String,String> info;

        Map<String, String> getInfo() {
            return info;
        }
    }

    class CheckVersionInput{
        private  List<String> apis;

        public  List<String> getApis() {
            return apis;
        }

        public  void setApis( List<String> apis) {
            this.apis = apis;
        }
    }
}
