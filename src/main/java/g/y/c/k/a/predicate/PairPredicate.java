/*
 * Test of a relation between two string keys, defined by implementers.
 */
package g.y.c.k.a.predicate;

public interface PairPredicate {

    /**
     * 比较这两个参数是否满足某种关系
     */
    boolean test(String keyA, String keyB);
}
