/*
 * Turns a key code into the character to type, for the one method below. The special codes -1000
 * through -1082 each map to one fixed Thai-script character or digit, and 34 maps to the double
 * quote, which is that character's code point. Any other code is returned as its own char only
 * when Character.isLetter accepts it as a code point, so 97 yields 'a'. Everything else, such as
 * the digit code 48 or an unlisted negative code, yields (char) 0, which callers can test as "no
 * character". Adding a key means adding a case with a code that no other case uses.
 */
package com.veldaro.pastelkeyboard;

public class KeyCodeManager {
    public static char getCharactorFromKeyCode(int primaryCode) {
        switch (primaryCode) {
            case 34:
                return '"';
            case -1000:
                return 'ๅ';
            case -1001:
                return 'ภ';
            case -1002:
                return 'ถ';
            case -1003:
                return 'ุ';
            case -1004:
                return 'ึ';
            case -1005:
                return 'ค';
            case -1006:
                return 'ต';
            case -1007:
                return 'จ';
            case -1008:
                return 'ข';
            case -1009:
                return 'ช';
            case -1010:
                return 'ๆ';
            case -1011:
                return 'ไ';
            case -1012:
                return 'ำ';
            case -1013:
                return 'พ';
            case -1014:
                return 'ะ';
            case -1015:
                return 'ั';
            case -1016:
                return 'ี';
            case -1017:
                return 'ร';
            case -1018:
                return 'น';
            case -1019:
                return 'ย';
            case -1020:
                return 'บ';
            case -1021:
                return 'ล';
            case -1022:
                return 'ฟ';
            case -1023:
                return 'ห';
            case -1024:
                return 'ก';
            case -1025:
                return 'ด';
            case -1026:
                return 'เ';
            case -1027:
                return '้';
            case -1028:
                return '่';
            case -1029:
                return 'า';
            case -1030:
                return 'ส';
            case -1031:
                return 'ว';
            case -1032:
                return 'ง';
            case -1033:
                return 'ฃ';
            case -1034:
                return 'ผ';
            case -1035:
                return 'ป';
            case -1036:
                return 'แ';
            case -1037:
                return 'อ';
            case -1038:
                return 'ิ';
            case -1039:
                return 'ื';
            case -1040:
                return 'ท';
            case -1041:
                return 'ม';
            case -1042:
                return 'ใ';
            case -1043:
                return 'ฝ';
            case -1044:
                return '๑';
            case -1045:
                return '๒';
            case -1046:
                return '๓';
            case -1047:
                return '๔';
            case -1048:
                return 'ู';
            case -1049:
                return '฿';
            case -1050:
                return '๕';
            case -1051:
                return '๖';
            case -1052:
                return '๗';
            case -1053:
                return '๘';
            case -1054:
                return '๙';
            case -1055:
                return '๐';
            case -1056:
                return 'ฎ';
            case -1057:
                return 'ฑ';
            case -1058:
                return 'ธ';
            case -1059:
                return '\u0e4d';
            case -1060:
                return '๊';
            case -1061:
                return 'ณ';
            case -1062:
                return 'ฯ';
            case -1063:
                return 'ญ';
            case -1064:
                return 'ฐ';
            case -1065:
                return 'ฤ';
            case -1066:
                return 'ฆ';
            case -1067:
                return 'ฏ';
            case -1068:
                return 'โ';
            case -1069:
                return 'ฌ';
            case -1070:
                return '็';
            case -1071:
                return '๋';
            case -1072:
                return 'ษ';
            case -1073:
                return 'ศ';
            case -1074:
                return 'ซ';
            case -1075:
                return 'ฅ';
            case -1076:
                return 'ฉ';
            case -1077:
                return 'ฮ';
            case -1078:
                return 'ฺ';
            case -1079:
                return '์';
            case -1080:
                return 'ฒ';
            case -1081:
                return 'ฬ';
            case -1082:
                return 'ฦ';
            default:
                // Character.isLetter(int) checks the value as a code point. Negative values are
                // not valid code points and fail this test, so unlisted negative codes fall
                // through to the zero char.
                if (Character.isLetter(primaryCode)) {
                    return (char) primaryCode;
                }
                // The zero char is the only result for codes that are neither listed above nor
                // letters.
                return (char) 0;
        }
    }
}
