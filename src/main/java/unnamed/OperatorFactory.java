/*
 * Asks a portal page which telecom operator the device is on and builds the matching OperatorInfo
 * client. The response is turned back into bytes as ISO-8859-1 and decoded again as UTF-8. The
 * text between the TelecomOperator_id tags becomes the code. Codes 1, 2, 5 and 12 each pick a
 * client class, and any other code returns null.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class OperatorFactory {
    private long testFlag;
    
    public OperatorFactory(){
        testFlag = 0L;
        System.gc();
    }


    public final OperatorInfo createOperator() {
        String operatorCode = null;
        try {
            HttpFetcher fetcher;
            // A nonzero testFlag is passed both as the fetch timeout and to each client's
            // constructor. At 0 the default constructors are used.
            if (testFlag != 0L) {
                fetcher = new HttpFetcher(testFlag);
            } else {
                fetcher = new HttpFetcher();
            }

            String response = fetcher.fetch(
                    "http://portal.example/ingame/xhtml/getTelecom.jsp",
                    null, null, null);
            if (response == null) {
                response = "";
            }

            operatorCode = new String(response.getBytes("ISO-8859-1"), "utf-8");
            if (!operatorCode.equals("")) {
                // The +20 is the length of the opening tag, so the substring starts just after it.
                int startIdx = operatorCode.indexOf("<TelecomOperator_id>") + 20;
                int endIdx = operatorCode.indexOf("</TelecomOperator_id>");
                operatorCode = operatorCode.substring(startIdx, endIdx);
            } else {
                // An empty response becomes "-1", which falls to the default case and returns
                // null.
                operatorCode = "-1";
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        if (testFlag != 0L) {
            // A code that is not a number makes parseInt throw NumberFormatException out of this
            // method.
            switch (Integer.parseInt(operatorCode)) {
                case 1:
                    return new BillingClient(testFlag);
                case 2:
                    return new FetBillingClient(testFlag);
                case 5:
                    return new TwmBillingClient(testFlag);
                case 12:
                    return new OperatorTwelve(testFlag);
                default:
                    return null;
            }
        } else {
            switch (Integer.parseInt(operatorCode)) {
                case 1:
                    return new BillingClient();
                case 2:
                    return new FetBillingClient();
                case 5:
                    return new TwmBillingClient();
                case 12:
                    return new OperatorTwelve();
                default:
                    return null;
            }
        }
    }
}
