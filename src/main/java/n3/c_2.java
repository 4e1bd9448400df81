package n3;

import m3.k_2;

public class c_2 extends d_2 {

    private final m3.a_2 d;

    public c_2(e_2 source, k_2 path, m3.a_2 children) {
        super(d_2.a_2.Merge, source, path);
        this.d = children;
    }

    /**
     * Null means this merge has no writes for childKey, including a child that is not first on a
     * non-empty path.
     */
    @Override
    public d_2 d(u3.b_2 childKey) {
        if (c.isEmpty()) {
            m3.a_2 childWrites = this.d.j(new k_2(childKey));
            if (childWrites.isEmpty()) {
                return null;
            } else if (childWrites.x() != null) {
                return new f_2(b, k_2.q(), childWrites.x());
            } else {
                return new c_2(b, k_2.q(), childWrites);
            }
        } else {
            if (c.t().equals(childKey)) {
                return new c_2(b, c.x(), d);
            } else {
                return null;
            }
        }
    }

    public m3.a_2 e() {
        return d;
    }

    @Override
    public String toString() {
        return String.format(
                "Merge { path=%s, source=%s, children=%s }", a(), b(), d);
    }
}
