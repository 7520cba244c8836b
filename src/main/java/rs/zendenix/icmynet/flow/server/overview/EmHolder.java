/*
 * Abstract base that keeps the EntityManager it is given for subclasses.
 */
package rs.zendenix.icmynet.flow.server.overview;

import javax.persistence.EntityManager;

public abstract class EmHolder {

  protected EntityManager em;

  public EmHolder(EntityManager em) {
    this.em = em;
  }

}
