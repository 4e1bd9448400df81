package n3;

import m3.k_2;

import p3.l_2;

public class b_2 extends d_2 {

    /**
     * Listen completions never come from a user source, and the constructor's check enforces that.
     */
    public b_2(e_2 source, k_2 path) {
        super(d_2.a_2.ListenComplete, source, path);
        l_2.g(
                !source.d(), "Can't have a listen complete from a user source");
    }

    /**
     * Unlike Merge, childKey is not compared with the path here.
     */
    @Override
    public d_2 d(u3.b_2 childKey) {
        if (c.isEmpty()) {
            return new b_2(b, k_2.q());
        } else {
            return new b_2(b, c.x());
        }
    }

    @Override
    public String toString() {
        return String.format("ListenComplete { path=%s, source=%s }", a(), b());
    }
}
