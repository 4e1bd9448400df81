package n1;

import z1.z_2;

final class m_2 extends i_2 {
    private final z_2 a;

    m_2(z_2 value) {
        a = value;
    }

    /**
     * Always returns the z_2 given at construction; it cannot change.
     */
    @Override
    public final z_2 K1() {
        return a;
    }
}
