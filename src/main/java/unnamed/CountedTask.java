/*
 * Base for named tasks that run with arguments and count down a retry budget.
 */
package unnamed;

public abstract class CountedTask extends AppInfo {

  public static int unlimitedRetries = -1;
  public int retries = maxRetries;

  public CountedTask(String name) {  super(name);  }
  /**
   * Each call spends one retry and returns true once the count reaches zero; a negative count,
   * such as unlimitedRetries, never changes, so it never exhausts.
   */
  public final boolean exhausted() {
    if(retries > 0) retries--;
    if(retries == 0) return true;
    return false;
  }

  public abstract Response run(Object[] args);
  public       int        timeout() {  return  10000;  }
  public       Response   getRequest() {  return  null;  }
  public       boolean    isReady() {  return  true;  }
}
