/*
 * Empty abstract class with no fields or methods, usable only as a supertype.
 */
package br.gov.norneto.model;

public abstract class BaseModel {
}
