package n3;

import m3.k_2;

import u3.n_2;

public class f_2 extends d_2 {

    private final n_2 d;

    public f_2(e_2 source, k_2 path, n_2 snapshot) {
        super(d_2.a_2.Overwrite, source, path);
        this.d = snapshot;
    }

    /**
     * Never returns null. At an empty path the snapshot is narrowed with J(childKey); otherwise
     * only the path changes.
     */
    @Override
    public d_2 d(u3.b_2 childKey) {
        if (c.isEmpty()) {
            return new f_2(b, k_2.q(), d.J(childKey));
        } else {
            return new f_2(b, c.x(), d);
        }
    }

    public n_2 e() {
        return d;
    }

    @Override
    public String toString() {
        return String.format(
                "Overwrite { path=%s, source=%s, snapshot=%s }", a(), b(), d);
    }
}
