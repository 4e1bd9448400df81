package n1;

import z1.w_2;

/**
 * Holds the l_2 given at construction; the reference is final.
 */
final class k_2 extends w_2 {
    private final l_2 b;

    k_2(l_2 owner) {
        b = owner;
    }
}
