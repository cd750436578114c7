/*
 * Mutable 2D float vector: set, assign and add change this instance and return it for chaining,
 * while subtract, normalize and angleBetween return new vectors.
 */
package com.pelberix.photocreator.ghosteditor.ghostphotoeffect;

public final class Vector2D {
	
  private float x;
  private float y;
  
  public Vector2D() {
    x = 0;
    y = 0;
  }
  
  public Vector2D(float x, float y)
  {
    this.x = x;
    this.y = y;
  }
  
  public Vector2D(Vector2D other)
  {
    x = other.x;
    y = other.y;
  }
  
  
  public final float length()
  {
    return (float)Math.sqrt(x*x + y*y);
  }
  
  public final Vector2D set(float vx, float vy)
  {
    x = vx;
    y = vy;
    return this;
  }
  
  public final Vector2D assign(Vector2D other)
  {
    x = other.x;
    y = other.y;
    return this;
  }
    
  public final Vector2D add(Vector2D other)
  {
    x += other.x;
    y += other.y;
    return this;
  }
  
  public final float getX() 
  { 
    return x; 
  }
  
  
  public final float getY() 
  { 
    return y;
  }
    
  
  public static Vector2D subtract(Vector2D a, Vector2D b)
  {
    return new Vector2D(a.x-b.x, a.y-b.y);
  }
  
  private static Vector2D normalize(Vector2D a)
  {
    float len = a.length();
    
    // A zero-length vector becomes (0,0) instead of dividing by zero, and atan2(0,0) then gives it
    // angle 0.
    if (len == 0) {
      return new Vector2D();
    } else {
      return new Vector2D(a.x/len, a.y/len);
    }
  }
  
  public static float angleBetween(Vector2D a, Vector2D b)
  {
    Vector2D aNormalized = normalize(a);
    Vector2D bNormalized = normalize(b);
    
    // b's angle minus a's in radians, not wrapped: a=(1,0), b=(0,1) gives π/2, and the swapped
    // pair gives -π/2.
    return (float)(Math.atan2(bNormalized.y, bNormalized.x)
                   - Math.atan2(aNormalized.y, aNormalized.x));
    
  }
  
  @Override
  public final String toString()
  {
    return String.format("(%.4f, %.4f)", x, y);
  }
  
}
