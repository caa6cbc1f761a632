// Stand-in of the platform: the base of a custom aggregate used by GroupbyDataSet.agg.
package kd.bos.algo;

public abstract class CustomAggFunction<T> {

    /** A new, empty aggregate value for one group. */
    public abstract T newAggValue();

    /** Adds one non-null field value to the group's aggregate value and returns it. */
    public abstract T addValue(T aggValue, Object value);

    /** The group's result, put in the output column. */
    public abstract Object getResult(T aggValue);
}
