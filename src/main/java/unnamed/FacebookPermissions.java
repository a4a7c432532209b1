/*
 * Splits permission names into publish and read sets. A name counts as publish if it starts with
 * "publish" or "manage" or is in a fixed three-name set, and every other name counts as read. Both
 * getters build a fresh HashSet, so duplicates collapse and input order is lost.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 用于区分读权限和publish权限
 */
public class FacebookPermissions
{
    public static Set<String> getReadPermissions(Collection<String> permissions)
    {
        final Set<String> nameSet = new HashSet<>();
        if (permissions == null || permissions.isEmpty())
        {
            return nameSet;
        }

        for (String name : permissions)
        {
            // A null name is not a publish permission, so it lands in the read set.
            if (!isPublishPermission(name))
                nameSet.add(name);
        }

        return nameSet;
    }

    public static Set<String> getPublishPermissions(Collection<String> permissions)
    {
        final Set<String> nameSet = new HashSet<>();
        if (permissions == null || permissions.isEmpty())
        {
            return nameSet;
        }

        for (String name : permissions)
        {
            if (isPublishPermission(name))
                nameSet.add(name);
        }

        return nameSet;
    }

    public static boolean isPublishPermission(String name)
    {
        return name != null && (name.startsWith("publish") || name.startsWith("manage") || publishPermissions.contains(name));
    }

    /**
     * Built once when the class loads; the unmodifiable wrapper rejects any later add or remove.
     */
    private static final Set<String> publishPermissions = createPublishPermissions();

    private static Set<String> createPublishPermissions()
    {
        return Collections.unmodifiableSet(new HashSet<String>()
        {
            {
                add("ads_management");
                add("create_event");
                add("rsvp_event");
            }
        });
    }
}
