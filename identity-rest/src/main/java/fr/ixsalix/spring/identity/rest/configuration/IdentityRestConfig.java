/*
 * Chooses which Spring configuration classes to load when a class carries EnableIdentityRest.
 * Spring calls selectImports with that class's metadata and registers the returned class names as
 * imports: four identity configurations always, plus the defaults configuration when the
 * annotation's enableDefaults flag is true.
 */
package fr.ixsalix.spring.identity.rest.configuration;

import fr.ixsalix.spring.identity.core.configuration.IdentityCoreConfiguration;
import fr.ixsalix.spring.identity.defaults.configuration.IdentityDefaultsConfiguration;
import fr.ixsalix.spring.identity.rest.annotation.EnableIdentityRest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.Assert;

/**
 * <p>IdentityRestConfig class.</p>
 */
@Configuration
public class IdentityRestConfig implements ImportSelector {

	/* (non-Javadoc)
	 * @see org.springframework.context.annotation.ImportSelector#selectImports(org.springframework.core.type.AnnotationMetadata)
	 */
	@Override
	public String[] selectImports(final AnnotationMetadata importingClassMetadata) {
		// Fails with IllegalArgumentException if the importing class does not carry
		// EnableIdentityRest, so the attribute lookup below has the annotation to read.
		Assert.isTrue(importingClassMetadata.hasAnnotation(EnableIdentityRest.class.getName()));
		final Map<String, Object> map = importingClassMetadata.getAnnotationAttributes(EnableIdentityRest.class.getName());
		final AnnotationAttributes annotationAttributes = 
				AnnotationAttributes.fromMap(map);
		Assert.notNull(annotationAttributes);
		final List<String> imports = new ArrayList<String>();
		imports.add(IdentityWebRestConfig.class.getName());
		imports.add(IdentitySecurityRestConfig.class.getName());
		imports.add(IdentitySecurityAnnotationConfig.class.getName());
		imports.add(IdentityCoreConfiguration.class.getName());
		// With the default false the result has four names; with enableDefaults = true it has
		// five.
		if(annotationAttributes.getBoolean("enableDefaults")){
			imports.add(IdentityDefaultsConfiguration.class.getName());
		}
		// Because the array is sized to the list, toArray fills and returns this same array.
		final String[] importsArray = new String[imports.size()];
		return imports.toArray(importsArray);
	}

	
	
}
