/*
 * Exposes a token string through a getter only, with no setter or constructor.
 */
package unnamed;

public class SourceToken {
   private String token;

   public String getToken() {
      return token;
   }
}
