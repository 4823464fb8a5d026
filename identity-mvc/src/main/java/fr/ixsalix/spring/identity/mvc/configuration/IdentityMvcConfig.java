/*
 * Chooses which configuration classes Spring imports when a class carries EnableIdentityMvc.
 * Spring calls selectImports with the annotated class's metadata. The method always returns the
 * web MVC, security MVC, security annotation and core configuration names, and adds the defaults
 * configuration only when enableDefaults is true.
 */
package fr.ixsalix.spring.identity.mvc.configuration;

import fr.ixsalix.spring.identity.core.configuration.IdentityCoreConfiguration;
import fr.ixsalix.spring.identity.defaults.configuration.IdentityDefaultsConfiguration;
import fr.ixsalix.spring.identity.mvc.annotation.EnableIdentityMvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.Assert;

@Configuration
public class IdentityMvcConfig implements ImportSelector {

	@Override
	public String[] selectImports( AnnotationMetadata importingClassMetadata ) {
		// Verify
		final boolean annotated = importingClassMetadata.hasAnnotation( EnableIdentityMvc.class.getName() );
		// Assert.isTrue throws IllegalArgumentException if this selector is reached from a class
		// that lacks EnableIdentityMvc.
		Assert.isTrue( annotated );

		Map<String, Object> map = importingClassMetadata.getAnnotationAttributes( EnableIdentityMvc.class.getName() );
		final AnnotationAttributes annotationAttributes = AnnotationAttributes.fromMap( map );
		Assert.notNull( annotationAttributes );

		// Build Result
		List<String> imports = new ArrayList<>();

		imports.add( IdentityWebMvcConfig.class.getName() );
		imports.add( IdentitySecurityMvcConfig.class.getName() );
		imports.add( IdentitySecurityAnnotationConfig.class.getName() );
		imports.add( IdentityCoreConfiguration.class.getName() );

		// Example: @EnableIdentityMvc(enableDefaults = true) yields five class names, and the
		// default false yields four.
		if ( annotationAttributes.getBoolean( "enableDefaults" ) ) {
			imports.add( IdentityDefaultsConfiguration.class.getName() );
		}

		final String[] importsArray = new String[imports.size()];
		return imports.toArray( importsArray );
	}

}
