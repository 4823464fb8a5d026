package fr.ixsalix.spring.identity.support.properties;

import java.text.MessageFormat;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.ReflectionUtils;

/**
 * Maps each action property name to the label used in permission strings and action names.
 */
@ConfigurationProperties(
        prefix = "spring.identity.security.actions",
        ignoreUnknownFields = true,
        ignoreInvalidFields = true
)
public class ActionsProperties {

    private String create = "CREATE";

    private String read = "READ";

    private String update = "UPDATE";

    private String delete = "DELETE";

    public String getCreate() {
        return create;
    }

    public void setCreate(String create) {
        this.create = create;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    /**
     * This order is the order in which actions are initialized.
     */
    public String[] getActions() {
        return new String[] {
                create,
                read,
                update,
                delete };
    }

    /**
     * Resolves an action by property name through its getter, as {@link TargetProperties#getTarget}
     * does: "create" yields CREATE, and a name with no getter surfaces as IllegalArgumentException.
     */
    public String getAction(String name) {
        try {
            return (String) ReflectionUtils.invokeMethod(
                    ReflectionUtils.findMethod(
                            this.getClass(),
                            MessageFormat.format(
                                    "get{0}{1}",
                                    name.substring(0, 1).toUpperCase(),
                                    name.substring(1))),
                    this);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
