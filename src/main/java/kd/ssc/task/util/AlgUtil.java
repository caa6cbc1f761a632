/*
 * Splits 100 into percentages, one per value, in fixed decimal steps, using the largest remainder
 * method.
 */
package kd.ssc.task.util;

/**
 * 算法工具类
 */
public class AlgUtil {

    /**
     * 最大余额法：把各值换算成百分比，按给定小数位数取整后合计正好为100
     *
     * @param values    各项数值
     * @param precision 小数位数
     * @return 各项百分比；合计为0时全部为0
     */
    public static double[] maxRemainder(double[] values, int precision) {
        double[] result = new double[values.length];
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        if (sum == 0) {
            return result;
        }
        double digits = Math.pow(10, precision);
        // Works in whole units of 10^-precision, so precision 1 gives a target of 1000 units.
        long target = Math.round(100 * digits);
        long[] seats = new long[values.length];
        double[] remainders = new double[values.length];
        long current = 0;
        for (int i = 0; i < values.length; i++) {
            double quota = values[i] / sum * 100 * digits;
            seats[i] = (long) Math.floor(quota);
            remainders[i] = quota - seats[i];
            current += seats[i];
        }
        // 余数最大者依次加1，直到合计为100
        while (current < target) {
            // The strict comparison keeps the lowest index on ties. For {1,1,1} at precision 0,
            // each value gets 33 with equal remainders, so index 0 takes the last unit: 34, 33,
            // 33.
            int max = 0;
            for (int i = 1; i < remainders.length; i++) {
                if (remainders[i] > remainders[max]) {
                    max = i;
                }
            }
            seats[max]++;
            // Marking the taken remainder -1 keeps the same item from winning again while other
            // remainders are left.
            remainders[max] = -1;
            current++;
        }
        for (int i = 0; i < values.length; i++) {
            result[i] = seats[i] / digits;
        }
        return result;
    }
}
