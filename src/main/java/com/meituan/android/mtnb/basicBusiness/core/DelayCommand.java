/*
 * Implements a delay command. It parses a wait time and handlerId from the arguments and sleeps on
 * MTNB's thread pool, then notifies a status-0 reply with code 10 addressed to that handlerId. The
 * immediate return is a status-0 DelayResponse under code 12.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;
import com.meituan.android.mtnb.MTNB;

public class DelayCommand extends JsAbstractNativeCommand{

    DelayCommandData delayCommandData ;
    @Override
    protected Object onExecute(CommandResponse message) {
        message.setCode(12);
        // The parsed data is kept in a field that the pool task reads after this method has
        // returned.
        delayCommandData = new Gson().fromJson(this.message.getArgs(),DelayCommandData.class);
        MTNB.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // time is in milliseconds, e.g. 1500 waits one and a half seconds. An
                    // interrupt ends the wait early, but the reply is still sent.
                    Thread.sleep(delayCommandData.time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CommandResponse message = new CommandResponse();
                DelayResponse data = new DelayResponse();
                message.setId(delayCommandData.handlerId);
                message.setCode(10);
                data.setStatus(0);
                toNotify(message,data);
            }
        });
        // Returned at once as the synchronous answer, separate from the delayed reply built on the
        // pool thread.
        DelayResponse data = new DelayResponse();
        data.setStatus(0);
        return data;
    }


    private class DelayCommandData{
        long time ;
        String handlerId ;
    }
    public static class DelayResponse{
        int status ;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }
}
