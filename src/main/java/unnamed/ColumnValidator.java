package unnamed;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Set;

public final class ColumnValidator
{
  /**
   * Table column validator.
   *
   * @param allowColumns A set of allowable column name
   * @param values Field values.
   */
  public static void checkColumns(HashMap<String, String> allowColumns, ContentValues values)
  {
    checkColumns(allowColumns.keySet(), values, "Is invalid.");
  }

  /**
   * Table column validator.
   *
   * @param allowColumns A set of allowable column name
   * @param values Field values.
   */
  public static void checkColumns(Set<String> allowColumns, ContentValues values, String errorHint)
  {
    for (String col : values.keySet())
    {
      if (!allowColumns.contains(col))
      {
        throw new IllegalArgumentException("Column '" + col + "'. " + errorHint);
      }
    }
  }
}
