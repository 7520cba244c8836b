/*
 * Turns port-list text into a comma-separated list of single ports. It expands 'lo-hi' ranges and
 * drops whitespace and duplicates, keeping first-seen order; for example, '80, 1000-1002, 80'
 * becomes '80,1000,1001,1002'.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.pattern;

import java.util.ArrayList;

final class ParseUtil {

    static String parseRange(final String input) {
        ArrayList<String> list = new ArrayList<String>();

        String inputExp = input.replaceAll("\\s+", "");

        String[] elements = inputExp.split(",");

        for (String element : elements) {
            if (element.contains("-")) {
                String[] range = element.split("-");
                Integer lo = Integer.parseInt(range[0]);
                Integer hi = Integer.parseInt(range[1]);
                for (Integer i = lo; i <= hi; ++i) {
                    if (!list.contains(i.toString())) {
                        list.add(i.toString());
                    }
                }
            } else {
                if (!list.contains(element)) {
                    list.add(element);
                }
            }
        }

        // ArrayList.toString gives '[80, 443]'; stripping whitespace and brackets leaves '80,443'.
        return list.toString().replaceAll("\\s|\\[|\\]", "");
    }
}
