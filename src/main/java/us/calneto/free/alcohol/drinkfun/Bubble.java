/*
 * Holds one bubble's screen position; only the vertical coordinate can change after construction.
 */
package us.calneto.free.alcohol.drinkfun;

public class Bubble {
	
	int posX;
	int posY;
	
	public Bubble(int x, int y) {
		posX = x;
		posY = y;
	}
	
	public int getPosX() {
		return posX;
	}
	
	public int getPosY() {
		return posY;
	}
	
	public void setPosY(int y){
		posY = y;
	}
}
