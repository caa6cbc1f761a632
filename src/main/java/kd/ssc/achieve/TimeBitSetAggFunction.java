/*
 * A custom aggregation that ORs '0'/'1' strings by character position and returns the number of
 * set positions as text. For example, "0110" and "0011" set positions 1, 2 and 3, giving "3";
 * characters other than '1' are ignored.
 */
package kd.ssc.achieve;

import java.util.BitSet;

import kd.bos.algo.CustomAggFunction;

/**
 * 在岗时间位图聚合：同一分组内的 '0'/'1' 分钟串按位或，结果为 '1' 的分钟数（数字字符串）
 */
public class TimeBitSetAggFunction extends CustomAggFunction<BitSet> {

    @Override
    public BitSet newAggValue() {
        return new BitSet();
    }

    @Override
    public BitSet addValue(BitSet aggValue, Object value) {
        String bitSet = value.toString();
        for (int i = 0; i < bitSet.length(); i++) {
            if (bitSet.charAt(i) == '1') {
                aggValue.set(i);
            }
        }
        return aggValue;
    }

    @Override
    public Object getResult(BitSet aggValue) {
        return String.valueOf(aggValue.cardinality());
    }
}
