package de.zalronix.license.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Requiring a license-verified Method invocation of an executing invocation.
 * 
 * In order to enable the automatic LicenseToken detection and Feature
 * verification, use the <code>license</code> element of the license
 * annotation namespace within your Spring XML application context.
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD, ElementType.TYPE })
@Inherited
public @interface License {

	// Name of the feature checked against the license service; a method annotation takes
	// precedence over the annotation on its class.
	String value();

	// When true, every invocation that returns normally decreases the license volume of the
	// feature by one.
	boolean countUsage() default false;

}
