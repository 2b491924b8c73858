/*
 * Declares PlanType, four plan kinds that can be looked up by ordinal.
 */
package team.gimolaro.everydayplancecker.data;

public class Enums {
    public static enum PlanType {
        planA, planB, planC, planD;

        /**
         * A linear scan over the values, so an ordinal outside 0..3, such as 4 or -1, returns
         * null.
         */
        public static PlanType getEnumByVal(int type) {
            for(PlanType curType : PlanType.values()) {
                if(curType.ordinal() == type) return curType;
            }
            return null;
        }
    }
}
