/*
 * Stores a string through setValue, which the constructor also uses.
 */
package unnamed;

public class ValueHolder {
   private String value;

   public ValueHolder(String value) {
      setValue(value);
   }

   public void setValue(String value) {
      this.value = value;
   }
}
