/*
 * Lets any controller method take a Permission argument straight from a request value: before
 * binding, each controller's data binder gets an editor that turns the text into a permission by
 * looking it up as a code through the permission service.
 */
package fr.ixsalix.spring.identity.rest.support;

import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.service.PermissionService;

import java.beans.PropertyEditorSupport;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Turns a {@code {permission}} path variable, a permission code, into the {@link Permission}
 * holding that code (null when none does).
 */
@ControllerAdvice
public class PermissionCodeBinder {

    @Inject
    @Named("permissionService")
    private PermissionService<DefaultPermission, UUID> permissionService;

    @InitBinder
    public void initBinder(final WebDataBinder binder) {
        // A new anonymous editor is made for each binder because PropertyEditorSupport keeps the
        // converted value as its own state, so one instance should not serve several bindings.
        binder.registerCustomEditor(Permission.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String code) {
                // The lookup result is stored as it is, so the controller method receives null for
                // an unknown code and must handle that case itself.
                setValue(permissionService.findByCode(code));
            }
        });
    }
}
