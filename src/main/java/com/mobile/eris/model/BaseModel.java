/*
 * Empty abstract root that makes each extending model class Serializable.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
