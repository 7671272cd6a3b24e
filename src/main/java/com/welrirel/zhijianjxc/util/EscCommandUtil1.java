package com.welrirel.zhijianjxc.util;

public class EscCommandUtil1 {

    public enum Unit{
        ONE(10),
        TWO(20),
        THREE(30),
        FOUR(40),
        FIVE(50),
        SIX(60),;
        private int unitSize;

        Unit(int unitSize) {
            this.unitSize = unitSize;
        }

        public int getUnitSize() {
            return unitSize;
        }
    }

    /**
     * Inner non-static class, so it is created through an instance, as outer.new PagerFormat().
     * setUnit must come first, because the length is encoded with the current unit.
     */
    public class PagerFormat{
        private int pageLength = 0;
        Unit unit = Unit.ONE;

        /**
         * 设置打印机纵横间的基本计量单位，初始化后为1mm(1/25.4寸)。
         * SET_UNIT_____unit_value
         * @param unit
         */
        public byte[] setUnit(Unit unit){
            this.unit = unit;
            byte[] bs = new byte[]{0x1B,0x28,0x55,0x01,0x00,(byte) unit.getUnitSize()};
            return bs;
        }

        /**
         * 最小值：1	最大值：558（54*8*1.292），如果设置超过558，功能失效，默认页长378。
         * 设置页的长度，由nH和nL指定页的长度。
         * 页长=(nH*256+nL)*单位。
         * @param pageLength 58
         */
        public byte[] setPageLengthInDefinedUnits( int pageLength){
            // Clamped to 1..558, and to what still fits two bytes once scaled by 3600 / unitSize:
            // 182 with ONE (10). With ONE and 58 this gives 20880, sent as 0x90 and 81.
            int max = Math.min(558, 0xFFFF / (3600 / unit.getUnitSize()));
            this.pageLength = (pageLength <= 0)?1:(pageLength >= max?max:pageLength);
            return new byte[]{0x1B,0x28,0x43,0x02,0x00,
                    (byte) (3600/unit.getUnitSize()*this.pageLength%256),
                    (byte)((this.pageLength*(3600/unit.getUnitSize()))/256)};
        }
    }

    public class PrintPosition{
    }

}
