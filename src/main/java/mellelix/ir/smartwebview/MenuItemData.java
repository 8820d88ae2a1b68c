/*
 * An immutable value that MenuItemProvider builds from one JSON object; all four strings are fixed
 * in the constructor, with no setters, equals or hashCode.
 */
package mellelix.ir.smartwebview;

// One item of the floating menu: its title, icon name, action and the action's value
public class MenuItemData
{
    private final String title, icon, action, value;

    public MenuItemData(String title, String icon, String action, String value)
    {
        this.title  = title;
        this.icon   = icon;
        this.action = action;
        this.value  = value;
    }

    public String getTitle()
    {
        return title;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getAction()
    {
        return action;
    }

    public String getValue()
    {
        return value;
    }
}
