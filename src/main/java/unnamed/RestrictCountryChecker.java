/*
 * Looks up the default locale's country code in a fixed list and, on a match, shows a dialog
 * naming that country whose positive action finishes the activity. It returns true only when the
 * dialog was shown.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Locale;

public class RestrictCountryChecker
{
  private static final String[] EU_COUNTRY_CODES = { "AT", "IT", "BE", "BG", "LV", "LT", "HR", "LU", "CY", "MT", "CZ", "NL", "DK", "PL", "EE", "PT", "FI", "RO", "SK", "FR", "DE", "SI", "GR", "ES", "HU", "SE", "IE", "GB" };
  /**
   * Names pair with codes by array position, so both arrays must keep the same length and order.
   */
  private static final String[] EU_COUNTRY_NAMES = { "Austria", "Italy", "Belgium", "Bulgaria", "Latvia", "Lithuania", "Croatia", "Luxembourg", "Cyprus", "Malta", "Czechia", "Netherlands", "Denmark", "Poland", "Estonia", "Portugal", "Finland", "Romania", "Slovakia", "France", "Germany", "Slovenia", "Greece", "Spain", "Hungary", "Sweden", "Ireland", "United Kingdom" };
  
  public static boolean checkRestrictCountry(BaseActivity activity)
  {
    // The country comes from the device's default locale; an empty code skips the lookup and
    // returns false.
    String countryCode = Locale.getDefault().getCountry();
    PartyLog.debug("dev", "isInRestrictCountry: countryCode = " + countryCode + " " + EU_COUNTRY_CODES.length + " len = " + EU_COUNTRY_NAMES.length);
    if (!TextUtils.isEmpty(countryCode))
    {
      int indexCountry = -1;
      for (int i = 0; i < EU_COUNTRY_CODES.length; i++) {
        if (EU_COUNTRY_CODES[i].equals(countryCode))
        {
          indexCountry = i;
          break;
        }
      }
      if (indexCountry != -1)
      {
        String message = activity.getString(2131558437, new Object[] { EU_COUNTRY_NAMES[indexCountry] });
        new Don.Builder(activity).setLayoutType(5).setMessage(message).setPositiveTextRes(2131558508).setThemeRes(2131624108).setDimAmount(0.5F).setNegativeText(null).setPositiveAction(FinishActivityTask.newFinisher(activity)).setCancelable(false).setDismissOnTouch(false).build().show();
        return true;
      }
    }
    return false;
  }
}
