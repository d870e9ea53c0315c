/*
 * Draws four images in a 2x2 grid, each with a number label below it, and draws a highlight border
 * around the selected one. Arrow keys move the selection and the fire key submits it by calling
 * MobiTravel's commandAction with cmdOk. What paint draws depends on a status code set through
 * update(): PREPARE draws the whole screen and resets the selection to 0, and KEYMOVE redraws only
 * the border of the previous and the new selection.
 */
package mobi.selraren;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SelectPhoto extends Canvas{
    
    /**
     * paint acts only on PREPARE and KEYMOVE; REFRESH and the other codes draw nothing.
     */
    static final int NOTHING=0;
    static final int PREPARE=1;
    static final int KEYMOVE=2;
    static final int DISPLAYRESULT=3;
    static final int KEYENTER=4;
    static final int DISPLAYHELP=5;
    static final int REFRESH=6;

    MobiTravel main;
    int status;
    int selectedIndex;
    int oldIndex;
    
    /**
     * Static, so every new canvas resets the cell width for all of them. Screens wider than 230
     * pixels get the medium image size, and the height is 4/5 of the width.
     */
    static int W_SIZE;
    static int H_SIZE;
    int W_SPACE;
    int H_SPACE;
    
    /**
     * RGB triples for the background, the selection border and the text. The background colour is
     * also used to erase an old border.
     */
    int bgrR=56, bgrG=113, bgrB=139;
    int bdR=255, bdG=242, bdB=0;
    int teR=225, teG=225, teB=225;
    String title;

    Image images[] = new Image[MobiTravel.NUM_ANSWER];
    
    SelectPhoto() {
        W_SIZE = this.getWidth()>230?ServerCaller.IMAGE_SIZE_MEDIUM:ServerCaller.IMAGE_SIZE_SMALL;
        H_SIZE = W_SIZE*4/5;
        // Three equal gaps: left, middle and right. For a 240-pixel screen with 100-pixel cells,
        // each gap is (240-200)/3 = 13 pixels.
        W_SPACE = (this.getWidth() - 2*W_SIZE  )/3;
        H_SPACE = 20;
        main=MobiTravel.instance;
    }
    
    protected void paint(Graphics g) {
        if (status==PREPARE) {
            g.setColor(bgrR, bgrG, bgrB);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(teR, teG, teB);
            g.drawString(title, this.getWidth()/2, 0, Graphics.TOP|Graphics.HCENTER);
            int row;
            int col;
            // Each full redraw starts with the first image selected, so every new question starts
            // from position 0.
            selectedIndex=0;
            oldIndex=0;
            //Show images + numbers
            for (int i = 0; i < MobiTravel.NUM_ANSWER; i++) {
                // Position i maps to row i/2 and column i%2, so position 3 is row 1, column 1.
                // Images are drawn centred in their cells, and each number sits just under its
                // image.
                row = i/2;
                col = i%2;
                g.drawImage(images[i], W_SPACE+W_SIZE/2 + col*(W_SPACE+W_SIZE), H_SPACE+H_SIZE/2+row*(H_SPACE-1+H_SIZE), Graphics.HCENTER|Graphics.VCENTER);
                g.setColor(teR, teG, teB);
                g.drawString((i+1)+"", W_SPACE+W_SIZE/2 + col*(W_SPACE+W_SIZE), H_SPACE+H_SIZE+row*(H_SPACE-1+H_SIZE), Graphics.TOP|Graphics.HCENTER);
            }
            
            drawBorderItem(g, selectedIndex);
        } else if (status == KEYMOVE) {
            //Outdraw
            drawBorderItem(g, oldIndex);
            //Indraw
            drawBorderItem(g, selectedIndex);
            // Remembering the drawn position lets the next move erase exactly this border.
            oldIndex=selectedIndex;
        } else if(status==REFRESH) {
        }
    }

    /**
     * Draws two nested rectangles one and two pixels outside the cell. The selected cell gets the
     * border colour and any other cell gets the background colour, which erases an earlier
     * highlight.
     */
    private void drawBorderItem(Graphics g, int index) {
        int row=index/2;
        int col=index%2;
        if(index==selectedIndex) {
            g.setColor(bdR, bdG, bdB);
            g.drawRect(W_SPACE+col*(W_SPACE+W_SIZE)-1, H_SPACE+row*(H_SPACE+H_SIZE)-1, W_SIZE+1, H_SIZE+1);
            g.drawRect(W_SPACE+col*(W_SPACE+W_SIZE)-2, H_SPACE+row*(H_SPACE+H_SIZE)-2, W_SIZE+3, H_SIZE+3);
        } else {
            g.setColor(bgrR, bgrG, bgrB);
            g.drawRect(W_SPACE+col*(W_SPACE+W_SIZE)-1, H_SPACE+row*(H_SPACE+H_SIZE)-1, W_SIZE+1, H_SIZE+1);
            g.drawRect(W_SPACE+col*(W_SPACE+W_SIZE)-2, H_SPACE+row*(H_SPACE+H_SIZE)-2, W_SIZE+3, H_SIZE+3);
        }
    }

    /**
     * repaint only queues a redraw, and paint later reads the status set here.
     */
    void update(int status) {
        this.status=status;
        this.repaint();
    }

    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        int gameAction = this.getGameAction(keyCode);

        switch (gameAction) {
            // With two rows, up and down both swap rows in the same column: 0 with 2, and 1 with
            // 3.
            case UP: {
                if (selectedIndex == 0) {
                    selectedIndex = 2;
                } else if (selectedIndex == 1) {
                    selectedIndex = 3;
                } else if (selectedIndex == 2) {
                    selectedIndex = 0;
                } else if (selectedIndex == 3) {
                    selectedIndex = 1;
                }
                update(SelectPhoto.KEYMOVE);
                break;
            }
            // Left and right step through positions 0 to 3 in order and wrap around. Right from 1
            // goes to 2, which is the start of the next row.
            case LEFT: {
                if (selectedIndex == 0) {
                    selectedIndex = 3;
                } else {
                    selectedIndex--;
                }
                update(SelectPhoto.KEYMOVE);
                break;
            }
            case DOWN: {
                if (selectedIndex == 0) {
                    selectedIndex = 2;
                } else if (selectedIndex == 1) {
                    selectedIndex = 3;
                } else if (selectedIndex == 2) {
                    selectedIndex = 0;
                } else if (selectedIndex == 3) {
                    selectedIndex = 1;
                }
                update(SelectPhoto.KEYMOVE);
                break;
            }
            case RIGHT: {
                if (selectedIndex == 3) {
                    selectedIndex = 0;
                } else {
                    selectedIndex++;
                }
                update(SelectPhoto.KEYMOVE);
                break;
            }
            // Submits the choice as if OK had been pressed, so the game reads selectedIndex
            // through the same path the OK command uses.
            case FIRE: {
                main.commandAction(main.cmdOk, this);
                break;
            }

        }
    }
}
