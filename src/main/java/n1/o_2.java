package n1;

import com.google.android.gms.common.api.Status;

/**
 * Success and failure are handled alike: either one calls p() on the target.
 */
final class o_2 implements y0.c_2 {
    private final a1.d_2.e_2 a;

    o_2(a1.d_2.e_2 target) {
        a = target;
    }

    @Override
    public final void a(Object result) {
        a.p();
    }

    @Override
    public final void b(Status status) {
        a.p();
    }
}
