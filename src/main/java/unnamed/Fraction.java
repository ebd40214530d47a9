/*
 * Holds a decimal number as a numerator over a power-of-ten denominator. parse turns text into
 * that form, scale multiplies both parts, and formatDecimal rounds the value and prints it back.
 * valid records whether the pair holds a parsed or given value.
 */
package unnamed;

public final class Fraction {
    public boolean valid;
    public long numerator;
    public long denominator;

    public Fraction() {
        valid = false;
    }

    public Fraction(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
        valid = true;
    }

    /** Parses a decimal like -12.34 into a fraction. */
    public final void parse(String text) {
        try {
            String value = text.trim();
            int sign = 1;
            if (value.charAt(0) == '-') {
                sign = -1;
                value = value.substring(1);
            }
            int dot = value.indexOf('.');
            // A trailing dot, as in "12.", is dropped and the text is treated as an integer, so
            // the denominator stays 1.
            if (dot == value.length() - 1) {
                dot = -1;
                value = value.substring(0, value.length() - 1);
            }
            // Trace of "-12.34": the sign is stripped and dot is 2. The fraction digits give 34,
            // and their two digits make the denominator 100. Then 12*100 is added for 1234, and
            // the sign gives -1234 over 100.
            numerator = Long.parseLong(value.substring(dot + 1));
            int dd = value.length() - dot - 1;
            denominator = 1L;
            if (dot >= 0) {
                while (dd-- > 0) {
                    denominator *= 10L;
                }
            }
            // A dot at index 0, as in ".5", leaves no integer part to add.
            if (dot > 0) {
                numerator += Long.parseLong(value.substring(0, dot)) * denominator;
            }
            valid = true;
            numerator *= sign;
        } catch (Exception e) {
            valid = false;
        }
    }

    /** Multiplies numerator and denominator by the given factors. */
    public final void scale(long num, long den) {
        numerator *= num;
        denominator *= den;
    }

    /**
     * Returns a formatted decimal string after scaling the precision.
     * The result keeps the same sign as the original value.
     */
    public final String formatDecimal(int precision) {
        long num = numerator;
        long den = denominator;
        String text = "";
        // An invalid value yields the empty string.
        if (valid) {
            if (num < 0) {
                num = -num;
                text = text + "-";
            }
            // With 1234/100 and precision 10, scale is 10 and rounding gives (1234+5)/10 = 123
            // over 10, printed as "12.3". When precision is at least the denominator, scale is 0
            // and the value prints unrounded.
            long scale = den / precision;
            if (scale > 0) {
                long rounded = (num + scale / 2) / scale;
                num = rounded;
                den /= scale;
            }
            long intPart = num / den;
            long fracPart = num - intPart * den;
            text = text + intPart + ".";
            // The fraction is left-padded to one digit fewer than the denominator's length, so
            // 1205/100 prints "12.05". This digit count only matches a power-of-ten denominator.
            int digits = String.valueOf(den).length() - 1;
            String frac = String.valueOf(fracPart);
            for (int i = frac.length(); i < digits; i++) {
                text = text + "0";
            }
            text = text + frac;
        }
        return text;
    }
}
