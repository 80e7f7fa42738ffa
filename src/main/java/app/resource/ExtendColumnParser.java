/*
 * Reads the type number from an extendColumn JSON string through one shared ExtendColumnHelper;
 * the static methods only forward to it.
 */
package app.resource;

import com.google.gson.Gson;

public final class ExtendColumnParser {

    final  static public ExtendColumnHelper helper =  new ExtendColumnHelper();

    public final static class ExtendColumnHelper{
        /**
         * Returns 0 whenever no number can be read: null or empty input (for which Gson yields
         * null), malformed JSON, or an object without a type field. For example, {"type":3} gives
         * 3, while {} gives 0.
         */
        public  final int parseType(String extendColumn){
            ExtendColumn result = null;
            try{
                Gson gson = new Gson();
                Object json = gson.fromJson(extendColumn, ExtendColumn.class);
                // 空内容按解析失败处理
                if (json == null) {
                    return 0;
                }
                result = (ExtendColumn) json;
            }catch (Exception e){
                return 0;
            }
            return  result.getType();
        }
        /**
         * Runs the same parse but discards the result and swallows every parse exception, so none
         * reaches the caller.
         */
        public  final void validate(String extendColumn){
            ExtendColumn result = null;
            try{
                Gson gson = new Gson();
                Object json = gson.fromJson(extendColumn, ExtendColumn.class);
                // 空内容按解析失败处理
                if (json == null) {
                    return;
                }
                result = (ExtendColumn) json;
            }catch (Exception e){
               return;
            }
            result.getType();
        }

    }


    public static int parseType(String extendColumn){
        return helper.parseType(extendColumn);
    }
    public static void  validate( String extendColumn){
        helper.validate(extendColumn);
    }

}
