package n1;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

final class n_2 extends l_2.a_2<Status> {

    n_2(y0.c_2 callback) {
        super(callback);
    }

    /**
     * Ignores any input and always finishes with a CommonStatusCodes.SUCCESS status.
     */
    @Override
    public final void p() {
        h(k1.h_2.b(CommonStatusCodes.SUCCESS));
    }
}
