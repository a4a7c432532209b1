/*
 * One name and value pair read from an event's t_param row.
 */
package unnamed;

public class ParamEntity
{
  public String name;
  public String value;
}
