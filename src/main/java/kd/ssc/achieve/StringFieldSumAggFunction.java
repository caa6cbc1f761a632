/*
 * A custom aggregation that sums values given as numeric text, starting from zero. Each value's
 * toString must parse as a BigDecimal, so "1.5" and "2" total 3.5.
 */
package kd.ssc.achieve;

import java.math.BigDecimal;

import kd.bos.algo.CustomAggFunction;

/**
 * 数字字符串字段求和
 */
public class StringFieldSumAggFunction extends CustomAggFunction<BigDecimal> {

    @Override
    public BigDecimal newAggValue() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal addValue(BigDecimal aggValue, Object value) {
        return aggValue.add(new BigDecimal(value.toString()));
    }

    @Override
    public Object getResult(BigDecimal aggValue) {
        return aggValue;
    }
}
