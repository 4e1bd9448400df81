package n3;

import m3.k_2;

import p3.l_2;

public class a_2 extends d_2 {

    private final p3.d_2<Boolean> e;
    private final boolean d;

    public a_2(k_2 path, p3.d_2<Boolean> affectedTree, boolean revert) {
        super(d_2.a_2.AckUserWrite, e_2.d, path);
        e = affectedTree;
        d = revert;
    }

    /**
     * With a non-empty path, childKey must equal the path's t() or the check fails. The child
     * keeps the same affected tree and revert flag.
     */
    @Override
    public d_2 d(u3.b_2 childKey) {
        if (!c.isEmpty()) {
            l_2.g(c.t().equals(childKey), "operationForChild called for unrelated child.");
            return new n3.a_2(c.x(), e, d);
        } else if (e.getValue() != null) {
            l_2.g(e.n().isEmpty(), "affectedTree should not have overlapping affected paths.");
            // the root value covers every child
            return this;
        } else {
            // At an empty path, only the affected tree's y() entry for childKey goes to the child.
            p3.d_2<Boolean> childTree = e.y(new k_2(childKey));
            return new n3.a_2(k_2.q(), childTree, d);
        }
    }

    public p3.d_2<Boolean> e() {
        return e;
    }

    public boolean f() {
        return d;
    }

    @Override
    public String toString() {
        return String.format(
                "AckUserWrite { path=%s, revert=%s, affectedTree=%s }", a(), this.d, this.e);
    }
}
