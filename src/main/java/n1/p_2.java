package n1;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * Binder interface where each method receives one kind of result. Calls come in through
 * IInterface, so they may run on a binder thread rather than the main thread, and handlers should
 * hand longer work off.
 */
public interface p_2 extends IInterface {
    void A(int i);

    /**
     * DataHolder wraps cursor windows and is Closeable. Whichever code keeps one must close it, or
     * its memory stays held.
     */
    void A0(DataHolder dataHolder);

    void A1(DataHolder dataHolder);

    void B(int i, t1.a_2 itemCallback);

    void B1(DataHolder dataHolder, String str, h1.a_2 resultCallback, h1.a_2 resultCallback2, h1.a_2 resultCallback3);

    void C0(DataHolder dataHolder);

    void D(int i);

    void D0(int i, Bundle bundle);

    void D1(int i, String str);

    void E0(int i, String str);

    void E1(DataHolder dataHolder, String[] strArr);

    void F(DataHolder dataHolder);

    void F1(int i);

    void G(DataHolder dataHolder);

    void H(DataHolder dataHolder, h1.a_2 resultCallback);

    void H0(DataHolder dataHolder);

    void H1(DataHolder dataHolder);

    void I1(DataHolder dataHolder);

    void J(DataHolder dataHolder);

    void J0(DataHolder dataHolder);

    void J1(DataHolder dataHolder);

    void K0(DataHolder dataHolder);

    void L0(DataHolder dataHolder);

    void M(int i);

    void M0(Status status, String str);

    void M1(DataHolder dataHolder);

    void N(q1.b_2 gameData);

    void O0(DataHolder dataHolder);

    void P(int i, Bundle bundle);

    void P0(int i);

    void Q(int i, String str);

    void R0(DataHolder dataHolder);

    void S(DataHolder dataHolder);

    void S0(DataHolder dataHolder);

    void T(DataHolder dataHolder);

    void T0(int i);

    void U(DataHolder dataHolder, String[] strArr);

    void U0(DataHolder dataHolder);

    void V(DataHolder dataHolder);

    void V0(DataHolder dataHolder, String[] strArr);

    void W(DataHolder dataHolder);

    void W0(String str);

    /**
     * Each element is its own DataHolder and needs closing separately.
     */
    void X0(DataHolder[] dataHolderArr);

    void Y(DataHolder dataHolder);

    void Z0(int i, String str);

    void a(String str);

    void a0(DataHolder dataHolder);

    void a1(DataHolder dataHolder);

    void b1(DataHolder dataHolder, String[] strArr);

    void c0(DataHolder dataHolder);

    void d(String str);

    void d1(DataHolder dataHolder);

    void e0(DataHolder dataHolder);

    void e1(DataHolder dataHolder);

    void f1(DataHolder dataHolder);

    void g0(DataHolder dataHolder);

    void g1(int i);

    void h0(DataHolder dataHolder);

    void i(String str);

    void i1(DataHolder dataHolder);

    void j(Status status);

    void j1(DataHolder dataHolder);

    void k(int i, Bundle bundle);

    void k0(DataHolder dataHolder, String[] strArr);

    void k1(DataHolder dataHolder);

    void l0(int i, Bundle bundle);

    void m(int i);

    void m0(DataHolder dataHolder);

    void m1(DataHolder dataHolder);

    void n(int i, String str);

    void n1(DataHolder dataHolder);

    void o(int i);

    void o1(int i, int i2, String str);

    void p();

    void p0(DataHolder dataHolder);

    void p1(DataHolder dataHolder);

    /**
     * Two separate DataHolder objects arrive here, and both need closing.
     */
    void q1(DataHolder dataHolder, DataHolder dataHolder2);

    void r(int i);

    void r1(String str);

    void s(int i);

    void s1(DataHolder dataHolder);

    void t0(DataHolder dataHolder, String[] strArr);

    void t1(int i, Bundle bundle);

    void u(DataHolder dataHolder);

    void u0(int i);

    void u1(DataHolder dataHolder);

    void v(int i);

    void v1(DataHolder dataHolder);

    void w(DataHolder dataHolder);

    void w0(String str);

    void x0(boolean z);

    void x1(DataHolder dataHolder);

    void y(int i, boolean z);

    void y0(DataHolder dataHolder);

    void y1(DataHolder dataHolder);

    void z(int i, String str, boolean z);

    void z0(DataHolder dataHolder);

    void z1(DataHolder dataHolder);
}
