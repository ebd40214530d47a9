/*
 * Represents a number as an int mantissa times ten to an int exponent, kept to at least nine
 * significant digits, plus a validity flag that marks NaN. add aligns exponents, while multiply
 * and reciprocal work through a long product trimmed by splitScaled, and division is
 * multiplication by a reciprocal. sqrt uses Newton iteration. sin, cos and atan reduce their
 * argument and then sum a power series whose coefficients come from the nested Series class,
 * stopping once the sum stops changing. Strings are parsed leniently and printed as d.dddddddd E
 * n.
 */
package unnamed;

public final class DecimalNumber {
  public static final DecimalNumber pi = new DecimalNumber("3.1415926535897931");
  public static final DecimalNumber halfPi = new DecimalNumber(pi).divide(2);
  /**
   * Assigned in the static block after pi and halfPi, so it is null until then; building those two
   * only goes through valid operands, which never return NaN.
   */
  public static final DecimalNumber NaN;
  /**
   * The value is mantissa times 10^exponent; set() leaves a nonzero mantissa with magnitude above
   * 100000000 and gives zero exponent 0.
   */
  public int mantissa;
  public int exponent;
  /**
   * False marks NaN, and the arithmetic methods return NaN when an operand has it false.
   */
  public boolean valid;
  static {
    // Euler's number, built but not kept
    new DecimalNumber("2.7182818284590451");
    NaN = new DecimalNumber("NaN");
  }
  /** Power series coefficients: mode 5 for sin, 2 for cos, 1 for atan. */
  private static final class Series {
    public int mode;
    public int index;
    public DecimalNumber value;
    Series(int mode) {
      reset(mode);
    }
    private void reset(int mode) {
      this.mode = mode;
      index = 0;
      value = new DecimalNumber(1);
    }
    /**
     * Modes 0, 2, 3 and 5 build each coefficient from the previous one and cache it at index, so
     * rising k only extends the product, while a smaller k restarts from 1. Mode 2 example: k=1
     * divides 1 by 2*(1-2) to give -1/2, and k=2 divides by 4*(1-4) to give 1/24.
     */
    public final DecimalNumber term(int k) {
      switch(mode) {
        // Running product of (2i-1)/(2i), divided by 2k+1: the arcsin coefficients.
        case 0:
          if(k < index) reset(mode);
          for(int i = index + 1; i <= k; i++) {
            int twice = 2 * i;
            value = value.multiply(twice - 1).divide(twice);
          }
          index = k;
          return value.divide(2 * k + 1);
        case 1:
          if(k % 2 == 0) return new DecimalNumber(1).divide(2 * k + 1);
          return new DecimalNumber(-1).divide(2 * k + 1);
        case 2:
          if(k < index) reset(mode);
          for(int i = index + 1; i <= k; i++) {
            int twice = 2 * i;
            value = value.divide(twice * (1 - twice));
          }
          index = k;
          return value;
        // Gives 1/k!, the exponential series.
        case 3:
          if(k < index) reset(mode);
          for(int i = index + 1; i <= k; i++) {
            value = value.divide(i);
          }
          index = k;
          return value;
        // Gives (-1)^k/(k+1).
        case 4:
          if(k % 2 == 0) return new DecimalNumber(1).divide(k + 1);
          return new DecimalNumber(-1).divide(k + 1);
        case 5:
          if(k < index) reset(mode);
          for(int i = index + 1; i <= k; i++) {
            int twice = 2 * i;
            value = value.divide(-twice * (1 + twice));
          }
          index = k;
          return value;
        // Any other mode yields a NaN.
        default:
          return new DecimalNumber();
      }
    }
  }
  public DecimalNumber() {
    set(0, 0, false);
  }
  public DecimalNumber(DecimalNumber a) {
    set(a.mantissa, a.exponent, a.valid);
  }
  public DecimalNumber(int a) {
    set(a, 0, true);
  }
  private DecimalNumber(int mantissa, int exponent) {
    set(mantissa, exponent, true);
  }
  /**
   * A case-insensitive "nan" gives NaN; anything else goes through parse, which skips characters
   * it does not recognise.
   */
  public DecimalNumber(String str) {
    if(str.toLowerCase().equals("nan")) {
      set(0, 0, false);
    } else {
      int[] me = parse(str);
      set(me[0], me[1], true);
    }
  }
  /**
   * Scales the mantissa to exponent 0, noting whether a nonzero digit was dropped, then subtracts
   * one for negative values that lost digits, so the result is the floor. Example: -2.5 is
   * -250000000e-8, which truncates to -2 after dropping a 5, so the result is -3.
   */
  public final Integer toInteger() {
    if(!valid) return null;
    int mmantissa = mantissa;
    boolean lossy = false;
    for(int i = 0; i<exponent; i++) {
      mmantissa *= 10;
    }
    for(int i = 0; i>exponent; i--) {
      if(mmantissa%10 != 0) lossy = true;
      mmantissa /= 10;
    }
    if(mantissa<0 && lossy) mmantissa -= 1;
    return new Integer(mmantissa);
  }
  /**
   * digits is the mantissa's digit count minus one, so digits+exponent is the leading digit's
   * decimal exponent. Example: 3 is 300000000e-8, digits is 8, and it prints 3.00000000E0.
   */
  public final String toString() {
    if(!valid) return "NaN";
    if(signum().intValue() == -1) {
      return "-"+(negate().toString());
    } else {
      int digits = 0;
      if(signum().intValue() != 0) {
        digits = 0;
        int x = DecimalNumber.absInt(mantissa);
        while(x>0){x = x/10;digits++;}
        digits--;
      }
      String front = new Integer(mantissa).toString();
      while(front.length()<9){front += "0";}
      return front.substring(0, 1) + "."+front.substring(1, 9) + "E" + new Integer(    digits+exponent ).toString();
    }
  }
  private DecimalNumber copy() {
    return new DecimalNumber(this);
  }
  /**
   * Shifts the operand with the smaller exponent right, dropping its low digits, until the
   * exponents match, then adds and trims the sum back to at most 1000000000.
   */
  public final DecimalNumber add(DecimalNumber a) {
    if(valid && a.valid) {
      // These shortcuts matter because a zero has exponent 0, and aligning to it would cut the
      // other operand to an integer: 0 + 3.14 would give 3.
      if(this.signum().intValue() == 0) return a.copy();
      if(a.signum().intValue() == 0) return this.copy();
      int a1 = this.mantissa;
      int a2 = a.mantissa;
      int a1Exp = this.exponent;
      int a2Exp = a.exponent;
      while(a1Exp < a2Exp) {a1Exp++; a1 /= 10;}
      while(a1Exp > a2Exp) {a2Exp++; a2 /= 10;}
      int exp = a1Exp;
      int mmantissa = a1+a2;
      while(absInt(mmantissa) > 1000000000) {exp++; mmantissa /= 10;}
      return new DecimalNumber(mmantissa, exp);
    } else return NaN;
  }
  public final DecimalNumber add(int b) {
    return add(new DecimalNumber(b));
  }
  private DecimalNumber negate() {
    if(!valid) return NaN;
    return new DecimalNumber(-mantissa, exponent);
  }
  public final DecimalNumber subtract(DecimalNumber b) {
    return add( b.negate() );
  }
  private DecimalNumber subtract(int b) {
    return subtract( new DecimalNumber(b) );
  }
  public final DecimalNumber subtract(String b) {
    return subtract( new DecimalNumber(b) );
  }  public final DecimalNumber multiply(DecimalNumber b) {
    if(valid && b.valid) {
      int[] mm = splitScaled( ((long)mantissa) * ((long)b.mantissa) );
      return new DecimalNumber(mm[0], exponent + b.exponent + mm[1]);
    } else {
      return NaN;
    }
  }
  public final DecimalNumber multiply(int b) {
    return multiply(new DecimalNumber(b));
  }
  /**
   * Divides 10^18 by the mantissa in long arithmetic and takes the 18 back off the exponent.
   * Example 4 (400000000e-8): the quotient 2500000000 is trimmed once to 250000000, with exponent
   * 8-18+1 = -9, which is 0.25.
   */
  private DecimalNumber reciprocal() {
    if(valid && signum().intValue() != 0) {
      long extra = 999999999999999999L;
      int[] ma = splitScaled(      (extra + 1L)/((long)mantissa)      );
      return new DecimalNumber(ma[0], -exponent - 18 + ma[1]);
    } else {
      return NaN;
    }
  }
  /**
   * The reciprocal and the product each truncate, so a quotient can lose low digits twice.
   */
  private DecimalNumber divide(DecimalNumber b) {
    return this.multiply( b.reciprocal());
  }
  public final DecimalNumber divide(int b) {
    return divide(new DecimalNumber(b));
  }
  public final DecimalNumber abs() {
    if(!valid) {return NaN;}
    if(mantissa < 0) return new DecimalNumber(-mantissa, exponent);
    return new DecimalNumber(mantissa, exponent);
  }
  private Integer signum() {
    if(!valid) return null;
    if(mantissa == 0) return new Integer(0);
    if(mantissa > 0) return new Integer(1);
    return new Integer(-1);
  }
  /**
   * Returns the sign of this minus the argument, so values that agree after alignment compare as
   * 0; the result is null when the difference is NaN.
   */
  private Integer compareTo(DecimalNumber anotherDecimalNumber) {
    DecimalNumber s = subtract(anotherDecimalNumber);
    return s.signum();
  }
  private Integer compareTo(int anotherDecimalNumber) {
    DecimalNumber s = subtract(anotherDecimalNumber);
    return s.signum();
  }
  private Integer compareTo(String b) {
    DecimalNumber s = subtract(b);
    return s.signum();
  }
  private DecimalNumber toWhole() {
    Integer s = this.toInteger();
    if(s == null) return NaN;
    return new DecimalNumber(s.intValue());
  }
  /**
   * Uses the floor from toInteger, so the result is in [0, 1) even for negatives: -0.25 - (-1) =
   * 0.75.
   */
  private DecimalNumber fractionalPart() {
    return this.subtract(  this.toWhole()   );
  }
  /**
   * Takes the fractional part of this/b times b; for positive b the result is in [0, b), which sin
   * and cos rely on.
   */
  private DecimalNumber modulo(DecimalNumber b) {
    return this.divide(b).fractionalPart().multiply(b);
  }
  private DecimalNumber square() {
    return multiply(this);
  }
  /**
   * A negative input is replaced by its magnitude.
   */
  public final DecimalNumber sqrt() {
    if(!valid) return NaN;
    if(signum().intValue() == -1) {
      return this.negate().sqrt();
    }
    else if (this.signum().intValue() == 0) {
      return new DecimalNumber(0);
    }
    DecimalNumber last = new DecimalNumber(2);
    DecimalNumber guess = new DecimalNumber(1);
    DecimalNumber A = this.copy();
    int k = 0;
    // Quartering A keeps it at most 1, so Newton can start from 1, above the root; each quarter
    // halves the root, and the doubling below undoes it. Example 9: 2.25, then 0.5625 with k=2;
    // the root 0.75 doubled twice gives 3.
    while(A.compareTo(1).intValue() == 1) {
      k++;
      A = A.divide(4);
    }
    // Steps of g to (A + g^2)/g/2 fall toward the root from above and stop once a step no longer
    // lowers the guess.
    while(guess.compareTo(last).intValue() == -1) {
      last = guess;
      guess = (A.add(guess.square())).divide(guess).divide(2);
    }
    
    for(int i = 0; i<k; i++) {
      guess = guess.multiply(2);
    }
    
    return guess;
  }
  public final DecimalNumber sin() {
    if(!valid) return NaN;
    // Reduces to [0, 2pi) and folds: above pi it negates sin(x - pi), and above pi/2 it uses
    // sin(pi - x), leaving [0, pi/2] for the series.
    DecimalNumber F = modulo(pi.multiply(2));
    if(F.compareTo(pi).intValue() > 0) {
      return F.subtract(pi).sin().negate();
    }
    if(F.compareTo(pi.divide(2)).intValue() > 0) {
      return pi.subtract(F).sin();
    }
    // Series in x squared, times x: x - x^3/6 + x^5/120 ...
    return F.square().sumSeries(new Series(5)).multiply(F);
  }
  public final DecimalNumber cos() {
    if(!valid) return NaN;
    DecimalNumber F = modulo(pi.multiply(2));
    if(F.compareTo(pi).intValue()>0) {
      return F.subtract(pi).cos().negate();
    }
    if(F.compareTo(pi.divide(2)).intValue()>0) {
      return pi.subtract(F).cos().negate(); 
    }
    // After the same folds, with -cos(pi - x) above pi/2, the series gives 1 - x^2/2 + x^4/24 ...
    return F.square().sumSeries(new Series(2));
  }
  /**
   * Odd symmetry handles negatives, and pi/2 - atan(1/x) handles x above 1. For x in (0.5, 1],
   * atan((x-1)/(x+1)) + pi/4 moves the argument into (-1/3, 0] before the series.
   */
  private DecimalNumber atan() {
    if(!valid) return NaN;
    if(signum().intValue()<0) {
      return negate().atan().negate();
    }
    if(compareTo(1).intValue() > 0) {
      return pi.divide(2).subtract(atanOfReciprocal());
    }
    if(compareTo("0.5").intValue()>0) {
      return (subtract(1)).divide(add(1)).atan().add(pi.divide(4));
    }
    return multiply(square().sumSeries(new Series(1)));
  }
  private DecimalNumber atanOfReciprocal() {
    return this.reciprocal().atan();
  }
  /**
   * Divides by 10 until the magnitude is at most 1000000000 so it fits an int, and returns the
   * mantissa with the count of digits dropped.
   */
  private int[] splitScaled(long dm) {
    int e = 0;
    long m = dm;
    while(DecimalNumber.absLong(m)>1000000000L) {
      e++;
      m /= 10;
    }
    int[] ret = new int[2];
    ret[0] = (int)m;
    ret[1] = e;
    return ret;
  }
  /**
   * Reads the string as base 10; an empty string gives 0.
   */
  private static int parseDigits(String ds) {
    String digits = "0123456789";
    int out = 0;
    for(int i = 0; i<ds.length(); i++) {
      out = 10*out + digits.indexOf(ds.charAt(i));
    }
    return out;
  } 
  /**
   * Leading runs of split go to ret[1]; later occurrences are kept in ret[0] when remove is true
   * and dropped when it is false.
   */
  private static String[] splitOn(String force, char split, boolean remove) {
    String[] ret = new String[2];
    StringBuffer[] buffer = new StringBuffer[2];
    boolean queue = false;
    buffer[0] = new StringBuffer();
    buffer[1] = new StringBuffer();
    for(int i = 0; i<force.length(); i++) {
      char f = force.charAt(i);
      if(split == f) {
        if(queue) {
          if(remove) {
            buffer[0].append(f);
          }
        } else {
          buffer[1].append(f);
        }
      } else {
        queue = true;
        buffer[0].append(f);
      }

    }
    ret[0] = buffer[0].toString();
    ret[1] = buffer[1].toString();
    return ret;
  }
  /**
   * Text before the first separator goes to ret[0] and text up to the second goes to ret[1];
   * anything after the second is dropped.
   */
  private static String[] splitAtChar(String force, char split) {
    String[] ret = new String[2];
    StringBuffer[] buffer = new StringBuffer[2];
    int stage = 0;
    buffer[0] = new StringBuffer();
    buffer[1] = new StringBuffer();
    for(int i = 0; i<force.length(); i++) {
      char f = force.charAt(i);
      if(split == f) {
        stage++;
      } else if(stage < 2) {
        buffer[stage].append(f);
      } 
    }
    ret[0] = buffer[0].toString();
    ret[1] = buffer[1].toString();
    return ret;
  }
  /**
   * Maps 'E' to 'e' and ',' to '.', and drops other characters outside digits, 'e', '.' and '-'.
   * An odd count of leading minus signs negates the mantissa or the exponent, and leading zeros
   * are stripped.
   */
  private int[] parse(String v) {
    String str = null;
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < v.length(); i++) {
      char a = v.charAt(i);
      boolean valid = "0123456789e.-".indexOf(a) != -1;
      if(!valid) {
        if(a == 'E') buffer.append('e');
        if(a == ',') buffer.append('.'); 
      } else { 
        buffer.append(a);
      } 
    }
    str = buffer.toString();
    String[] isplit = splitAtChar(str, 'e');
    String mant = isplit[0];
    String exps = isplit[1];
    String[] temp = splitOn(mant, '-', false);
    mant = temp[0];
    String mant_signs = temp[1];
    mant = splitOn(mant, '0', true)[0];
    int mant_sign = 1-2*(mant_signs.length()%2);
    String[] mant_split = splitAtChar(mant, '.');
    String whole = mant_split[0];
    String fract = mant_split[1];
    temp = splitOn(exps, '-', false);
    exps = temp[0];
    String exp_signs = temp[1];
    exps = splitOn(exps, '0', true)[0];
    int exp_sign = 1-2*(exp_signs.length()%2);
    exps = splitAtChar(exps, '.')[0];
    int s; 
    String dm;
    // For values below 1, zeros after the point lower the scale: "0.05" gives digits 5 and s = -1.
    if("".equals(whole)) {
      String[] mtemp = splitOn(fract, '0', true);
      dm = mtemp[0];
      String zeros = mtemp[1];
      s = -zeros.length();
    } else {
      dm = whole + fract;
      s = whole.length();
    }
    int floating_point = s;
    for(int i = 0; i<9; i++) {
      dm += '0';
    }
    String get_val = dm.substring(0, 9);
    int print = mant_sign * parseDigits(get_val);
    // The 9 offsets reading nine digits as an integer: "3.14" gives 314000000 with exponent 1 - 9
    // = -8.
    int exponent = exp_sign * parseDigits(exps) + floating_point - 9;
    int[] ret = new int[2];
    ret[0] = print;
    ret[1] = exponent;
    return ret;
  }
  private void set(int mantissa, int exponent, boolean valid) {
    this.mantissa = mantissa;
    this.exponent = exponent;
    this.valid = valid;
    normalize();
  }
  /**
   * Zero is given exponent 0; any other mantissa is multiplied by 10 until its magnitude exceeds
   * 100000000, so 3 becomes 300000000 with exponent -8.
   */
  private void normalize() {
    if(mantissa == 0) {
      exponent = 0;
      return;
    }
    while(absInt(mantissa) < (100000000+1)) {
      exponent--;
      mantissa *= 10;
    }
  }
  private static int absInt(int v) {
    if(v<0) return -1*v;
    return v;
  }
  private static long absLong(long v) {
    if(v<0) return -1*v;
    return v;
  }



  /**
   * Adds this^k times term(k) for k = 0, 1, 2 in order, so the Series cache grows one step per
   * call, and stops when a term no longer changes the nine-digit sum.
   */
  private DecimalNumber sumSeries(Series o) {
    if(!valid) {return NaN;}
    DecimalNumber sum = new DecimalNumber(0);
    DecimalNumber xn = new DecimalNumber(1);
    int k = 0;
    while(true) {
      DecimalNumber prev = sum;
      sum = sum.add(xn.multiply(o.term(k)));
      xn = xn.multiply(this);
      if(sum.compareTo(prev).intValue()==0) {
        return sum;
      }
      k ++;
    }
  }
  /**
   * Unlike the other arithmetic, it overwrites this object's mantissa and exponent, leaving valid
   * as it is.
   */
  public final void toRadians() {
    DecimalNumber t = new DecimalNumber(mantissa, exponent);
    DecimalNumber r = t.multiply(pi).divide(180);
    this.mantissa = r.mantissa;
    this.exponent = r.exponent;
  }
  /**
   * When adding x leaves y unchanged, returns plus or minus pi/2 by the sign of y. Otherwise, for
   * negative x, atan(y/x) is shifted by pi: y = 1, x = -1 gives -pi/4 + pi = 3pi/4.
   */
  public static DecimalNumber atan2(DecimalNumber y, DecimalNumber x) {
    if(new DecimalNumber(y).add(x).compareTo(y).intValue() == 0) {
      if(y.compareTo(0).intValue()>=0) {
        return halfPi;
      } else {
        return halfPi.negate();
      }
    } else {
      DecimalNumber res = y.divide(x).atan();
      if(x.compareTo(0).intValue()<0) {
        if(res.compareTo(0).intValue()<=0) {
          return res.add(pi);
        } else return res.subtract(pi);
      } else {
        return res;
      }
    }
  }
}
