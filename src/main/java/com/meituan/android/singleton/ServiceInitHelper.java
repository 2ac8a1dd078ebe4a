package com.meituan.android.singleton;

import com.dianping.mainboard.MainBoard;
import com.meituan.android.base.analyse.AnalyseInfos;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.common.net.NvCallFactory;
import com.sankuai.meituan.common.net.okhttp.HttpProtocolCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import rx.functions.Action1;

/**
 * Registers the call factories that the app's retrofit requests go through, each built on first
 * use: "okhttp" over the primary okhttp client, "nvnetwork" over the NV network service, and
 * "oknv" choosing between those two. It also keeps the signed-in user's id and token where the
 * requests read them (AnalyseInfos, MainBoard), following login and logout.
 */
class ServiceInitHelper {

    private static final LazySingleton<RawCall.Factory> okhttpFactory = new LazySingleton<RawCall.Factory>() {
        @Override
        protected RawCall.Factory create() {
            return HttpProtocolCallFactory.create(OkHttpClientHolder.getPrimaryClient());
        }
    };

    private static final LazySingleton<RawCall.Factory> nvnetworkFactory = new LazySingleton<RawCall.Factory>() {
        @Override
        protected RawCall.Factory create() {
            return NVNetworkCallFactory.create(NetworkServiceHolder.getNetworkService());
        }
    };

    private static final LazySingleton<RawCall.Factory> oknvFactory = new LazySingleton<RawCall.Factory>() {
        @Override
        protected RawCall.Factory create() {
            return NvCallFactory.wrap((OkHttpCallFactory) okhttpFactory.get(), (NVNetworkCallFactory) nvnetworkFactory.get());
        }
    };

    static void init() {
        RawCallFactoryHolder.setOkhttpFactory(okhttpFactory);
        RawCallFactoryHolder.setNvnetworkFactory(nvnetworkFactory);
        RawCallFactoryHolder.setOknvFactory(oknvFactory);

        final UserCenter userCenter = UserCenterHolder.getUserCenter();
        setUser(userCenter.getUser());
        userCenter.loginEventObservable().subscribe(new Action1<UserCenter.LoginEvent>() {
            @Override
            public void call(UserCenter.LoginEvent event) {
                setUser(userCenter.getUser());
            }
        });
    }

    private static void setUser(User user) {
        AnalyseInfos analyse = AnalyseHolder.getAnalyse();
        analyse.userId = user == null ? 0 : user.id;
        analyse.token = user == null ? null : user.token;
        MainBoard.getInstance().userId = analyse.userId;
        MainBoard.getInstance().token = analyse.token;
    }
}
