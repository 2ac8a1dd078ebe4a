/*
 * Finds services in other installed apps that answer the remote SSO action, binds each one, reads
 * its SSOInfo over the binder and publishes the collected infos through resultSubject. Each bind
 * gets an index, kept in boundIndexes while its answer is pending, plus its own 2-second timer. An
 * answer with a non-empty token and an unseen id goes through a share-login chain and, if
 * accepted, is stored in ssoInfos. The list is emitted once no index is pending, after the last
 * merge or the last timeout; release stops further reads and timeout emissions.
 */
package com.meituan.passport.sso;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.RxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SsoInfoLoader {
  private static final String TAG = SsoInfoLoader.class.getSimpleName();
  // 维护一个绑定后存活了的index的列表
  private HashSet<Integer> boundIndexes;
  // 维护一个需要返回的list
  private Vector<SSOInfo> ssoInfos = new Vector<>();

  private Context context;

  /**
   * A new subject is made on every fetchSSOInfos call; as a PublishSubject it delivers only what
   * is emitted after the caller subscribes, and each emission is the whole shared ssoInfos vector.
   */
  rx.subjects.PublishSubject<List<SSOInfo>> resultSubject;

  private AccountApi accountApi;

  /**
   * Set by release; after that, connections are unbound without being read and timeouts no longer
   * emit.
   */
  private boolean released;

  public SsoInfoLoader(Context context) {
    boundIndexes = new HashSet<>();
    // The application context is kept, so the loader does not hold the shorter-lived context
    // passed in.
    this.context = context.getApplicationContext();
    accountApi = AccountApiProvider.getApi();
    released = false;
  }

  public rx.Observable<List<SSOInfo>> fetchSSOInfos() {
    queryAndBind();
    resultSubject = rx.subjects.PublishSubject.create();
    return resultSubject;
  }

  private void queryAndBind() {
    // Only lists with at least one foreign service reach the binding step, and the lookup runs on
    // the io scheduler.
    rx.Observable.create(QueryServicesAction.create(this, new Intent("com.meituan.android.intent.action.remotessoservice")))
        .subscribeOn(rx.schedulers.Schedulers.io())
        .filter(NonEmptyListFilter.getInstance())
        .subscribe(RxUtils.createSubscriber(BindServicesAction.create(this)));
  }

  /**
   * Turns the action intent into explicit per-service intents and hands the whole list to the
   * subscriber as one item.
   */
  void emitServices(Intent intent, rx.Subscriber subscriber) {
    List<Intent> intentList = resolveServiceIntents(context, intent);
    subscriber.onNext(intentList);
  }

  void bindServices(List intentList) {
    // The list position becomes the index shared by the timer, the connection callbacks and
    // boundIndexes.
    for (int index = 0; index < intentList.size(); index++) {
      final Intent nextIntent = (Intent) intentList.get(index);
      // Creating the connection also starts this index's 2-second timeout, even if the bind below
      // fails.
      ServiceConnection conn = createConnection(index);
      boolean isBound = false;
      try {
        // A SecurityException leaves isBound false, so the index is never added and its timeout
        // and callbacks change nothing.
        isBound = context.bindService(nextIntent, conn, Context.BIND_AUTO_CREATE);
      } catch (SecurityException ignored) {
      }
      if (nextIntent == null || !isBound) {
        //绑定失败
      } else {
        // Only successful binds become pending; for example, binds 0 ok, 1 failed and 2 ok leave
        // {0, 2}.
        boundIndexes.add(index);
      }
    }
  }

  @NonNull
  private ServiceConnection createConnection(final int index) {
    rx.Observable.timer(2000L, TimeUnit.MILLISECONDS).subscribe(RxUtils.createSubscriber(BindTimeoutAction.create(this, index)));

    return new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A missing index means the timeout or a disconnect already gave up on this service, or
        // release cleared it, so the binding is dropped unread.
        if (released || !boundIndexes.contains(index)) {
          context.unbindService(this);
          boundIndexes.remove(index);
        } else {
          SSOInfo ssoInfo = null;
          IRemoteSSOService remoteSSOService = IRemoteSSOService.Stub.asInterface(iBinder);
          try {
            ssoInfo = remoteSSOService.getSSOInfo();
            if (ssoInfo != null) {
              ssoInfo.packagename = componentName.getPackageName();
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          } finally {
            // Unbinding in finally frees the service whether or not the call failed; the index
            // stays pending until its info is merged or its timer fires.
            context.unbindService(this);
            handleBoundInfo(ssoInfo, index);
          }
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        //绑定还是成功的, componentName非null
        //远程服务是在不同的进程，理论上系统不会轻易回收该Service的proxy，
        //不过内存实在比较吃紧的时候，可能会被回收，这个时候走onServiceDisconnected．
        //执行这个代表服务掉线
        boundIndexes.remove(index);
      }
    };
  }

  // Drops a service that did not answer in time and emits the collected infos once none is pending.
  void onBindTimeout(int index, Long aLong) {
    // Removing the index here also makes a later onServiceConnected for it unbind without reading.
    if (boundIndexes.contains(index)) {
      boundIndexes.remove(index);
      // Example: 0 and 1 pending, 0 merged and removed, 1 silent; at 2000 ms index 1 is removed,
      // the set is empty and the collected list is emitted.
      if ((boundIndexes.size() == 0) && !Utils.isEmpty(ssoInfos) && !released) {
        resultSubject.onNext(ssoInfos);
      }
    }
  }

  private void handleBoundInfo(final SSOInfo ssoInfo, final int index) {
    // Rejected infos keep their index pending, so only the timeout releases it.
    if (ssoInfo == null || ssoInfo.isEmptyToken() || containsInfo(ssoInfo)) {
      return;
    }

    // EmitResultAction runs only if AvailableFilter, MergeInfoFunc and AllUnboundFunc each pass
    // the value.
    rx.Observable.just(ssoInfo.token).flatMap(ShareTokenFunc.create(this)).filter(AvailableFilter.getInstance())
        .filter(MergeInfoFunc.create(this, ssoInfo, index)).filter(AllUnboundFunc.create(this))
        .subscribe(RxUtils.createSubscriber(EmitResultAction.create(this)));
  }

  rx.Observable shareLogin(String token) {
    return RxUtils.createObservable(ShareLoginFunc.create(this, token));
  }

  rx.Observable shareLoginV2(String accountType, String token, String url) {
    return accountApi.shareLoginV2(accountType, token, url);
  }

  /**
   * Copies account fields from the looked-up info, ends the index's pending state and returns true
   * when any info is collected, even if this one was not added.
   */
  Boolean mergeInfo(SSOInfo ssoInfo, int index, SSOInfo realInfo) {
    ssoInfo.nickname = realInfo.nickname;
    ssoInfo.username = realInfo.username;
    ssoInfo.mobile = realInfo.mobile;
    boundIndexes.remove(index);
    return addInfo(ssoInfo);
  }

  Boolean allUnbound(SSOInfo ssoInfo) {
    // Ignores its argument; true only once every bound index has been removed.
    return boundIndexes.size() == 0;
  }

  void emitResult(SSOInfo ssoInfo) {
    // Emits the whole shared vector, not just the argument.
    resultSubject.onNext(ssoInfos);
  }

  private synchronized boolean addInfo(SSOInfo ssoInfo) {
    // Infos with no mobile number, or with an id already stored, are not added.
    if (!TextUtils.isEmpty(ssoInfo.mobile) && !containsInfo(ssoInfo)) {
      ssoInfos.add(ssoInfo);
    }
    return ssoInfos.size() > 0;
  }

  //用id判断是否包含，只要id重复，就拒绝。
  private synchronized boolean containsInfo(SSOInfo ssoInfo) {
    if (!Utils.isEmpty(ssoInfos)) {
      Iterator<SSOInfo> sitor = ssoInfos.iterator();
      while (sitor.hasNext()) {
        SSOInfo compareInfo = sitor.next();
        // The first stored info with the same id ends the scan.
        if (compareInfo.id == ssoInfo.id) {
          return true;
        }
      }
    }
    return false;
  }

  public void release() {
    // Clearing boundIndexes also makes pending connections unbind unread and pending timeouts do
    // nothing.
    this.released = true;
    boundIndexes.clear();
    ssoInfos.clear();
  }

  public static List<Intent> resolveServiceIntents(Context context, Intent intent) {
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
    List<Intent> resultList;
    if (resolveInfoList != null && resolveInfoList.size() != 0) {
      resultList = new ArrayList<>();

      for (ResolveInfo resolveInfo : resolveInfoList) {
        String packageName = resolveInfo.serviceInfo.packageName;
        // The calling app's own service is left out, so it never binds to itself.
        if (!context.getPackageName().equals(packageName)) {// 过滤自己
          String className = resolveInfo.serviceInfo.name;
          ComponentName componentName = new ComponentName(packageName, className);
          // The copy keeps the query intent's action and extras while making it explicit to one
          // component.
          Intent resolveIntent = new Intent(intent);
          resolveIntent.setComponent(componentName);
          resultList.add(resolveIntent);
        }
      }
    } else {
      // No match yields an immutable empty list, which the non-empty filter then stops.
      resultList = Collections.emptyList();
    }
    return resultList;
  }
}
