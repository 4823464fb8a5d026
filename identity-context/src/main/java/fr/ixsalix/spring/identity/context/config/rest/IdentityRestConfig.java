/*
 * Chooses which configuration classes to import for a class annotated with EnableIdentityRest. The
 * web, REST security and method-security configurations are always imported, and the defaults, H2
 * and MySQL configurations are each added by their own boolean attribute, independently of one
 * another.
 */
package fr.ixsalix.spring.identity.context.config.rest;

import fr.ixsalix.spring.identity.context.annotation.EnableIdentityRest;
import fr.ixsalix.spring.identity.context.config.IdentityDefaultsConfig;
import fr.ixsalix.spring.identity.context.config.jpa.IdentityH2Config;
import fr.ixsalix.spring.identity.context.config.jpa.IdentityMysqlConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.Assert;

@Configuration
public class IdentityRestConfig implements ImportSelector {

    @Override
    public String[] selectImports(AnnotationMetadata importingClassMetadata) {
        // Stops the import with an IllegalArgumentException when the importing class does not
        // carry EnableIdentityRest directly.
        Assert.isTrue(importingClassMetadata.hasAnnotation(EnableIdentityRest.class.getName()));

        Map<String, Object> map = importingClassMetadata.getAnnotationAttributes(EnableIdentityRest.class.getName());
        // fromMap returns null for a null map, which the next assertion turns into an
        // IllegalArgumentException.
        AnnotationAttributes annotationAttributes = AnnotationAttributes.fromMap(map);
        Assert.notNull(annotationAttributes);

        List<String> imports = new ArrayList<>();

        imports.add(IdentityWebRestConfig.class.getName());
        imports.add(IdentitySecurityRestConfig.class.getName());
        imports.add(IdentitySecurityAnnotationConfig.class.getName());

        // Attribute names must match those declared on EnableIdentityRest, since getBoolean throws
        // for an unknown name.
        if (annotationAttributes.getBoolean("enableDefaults")) imports.add(IdentityDefaultsConfig.class.getName());

        if (annotationAttributes.getBoolean("enableH2Database")) imports.add(IdentityH2Config.class.getName());
        if (annotationAttributes.getBoolean("enableMySQLDatabase")) imports.add(IdentityMysqlConfig.class.getName());

        String[] importsArray = new String[imports.size()];
        return imports.toArray(importsArray);
    }
}
