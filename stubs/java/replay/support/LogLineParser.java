/* Stand-in for the PostHog-android logcat line parser: reads one "threadtime" logcat line. */
package replay.support;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogLineParser {
    // "MM-DD HH:MM:SS.mmm  PID  TID L TAG: message"
    private static final Pattern LINE = Pattern.compile(
            "^(\\d\\d)-(\\d\\d)\\s+(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d{3})\\s+\\d+\\s+\\d+\\s+([VDIWEFA])\\s+(.*?)\\s*:\\s(.*)$");

    /** One parsed line: level, tag, message and the line's own time. */
    public static final class Line {
        public final char first;
        public final String second;
        public final String third;
        public final Calendar fourth;

        Line(char first, String second, String third, Calendar fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }
    }

    /** Returns null for a line that is not in the threadtime format. */
    public Line parse(String line) {
        Matcher m = LINE.matcher(line);
        if (!m.matches()) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        time.set(Calendar.MONTH, Integer.parseInt(m.group(1)) - 1);
        time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
        time.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
        time.set(Calendar.SECOND, Integer.parseInt(m.group(5)));
        time.set(Calendar.MILLISECOND, Integer.parseInt(m.group(6)));
        return new Line(m.group(7).charAt(0), m.group(8), m.group(9), time);
    }
}
