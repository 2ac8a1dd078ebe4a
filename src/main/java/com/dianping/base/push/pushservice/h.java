package com.dianping.base.push.pushservice;

/**
 * What the host app tells the push service: a() use the test push server, b() IMEI, c() device
 * id, d() notification title, e() URI opened by a notification that names none, f() notification
 * defaults (-1 = all), g() large icon, h() small icon, i() accent colour resource, j() show
 * notifications while the app is in front.
 */
public abstract class h {
    public abstract boolean a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract String e();

    public abstract int f();

    public abstract int g();

    public abstract int h();

    public abstract int i();

    public abstract boolean j();
}
