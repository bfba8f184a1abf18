/**
 * Chooses and fires a shot for the computer-controlled unit at GameCanvas.currentUnit by
 * simulating candidate angles and strengths until one passes, working only through static
 * GameCanvas state shared with the game. Up to three phases run in order: phase 0 tries the
 * current weapon, or only sets weapon 1 when aiMode is 0; phase 1 toggles between weapons 0 and 1;
 * phase 2 makes a last check with weapon 0. A find sets strength, and sometimes power or weapon,
 * then sets gameState 66 and calls fire. Without a find, a stored fallback shot is fired, or
 * skipTurn and then tryMove are tried.
 */
public final class AiThread extends Thread {

    //~ Instance fields --------------------------------------------------------

    public GameCanvas game;

    //~ Constructors -----------------------------------------------------------

    public AiThread(final GameCanvas game)
    {
        this.game = game;
    }

    //~ Methods ----------------------------------------------------------------

    public final void run()
    {
        // 28 strength candidates alternating between the two halves, 30 then 2, 32 then 4, so near
        // and far points are tried in turn.
        final int[] strengths = { 30, 2, 32, 4, 34, 6, 36, 8, 38, 10, 40, 12, 42, 14, 44, 16, 46, 18, 48, 20, 50, 22, 52, 24, 54, 26, 56, 28 };
        // Row 0 is used for side 3 and row 1 for side 4, 17 angle candidates each spreading
        // outward from the middle.
        final int[][] angles = { {
                45, 5, 85, 35, 55, 30, 60, 25, 65, 20, 70, 15, 75, 10, 80, 40, 50
        },

        {
                135, 175, 95, 145, 125, 150, 120, 155, 115, 160, 110, 165, 105, 170, 100, 140, 130
        } };
        int j = 0, opposite = 0;
        boolean bFound = false;
        // The inventories slot is nChar % 2, so even and odd unit indices read separate inventory
        // entries.
        final int nChar = GameCanvas.currentUnit;

        // Starts the time budget; every check below compares aiStartTime minus timeCounter against
        // aiTimeLimit.
        GameCanvas.aiStartTime = GameCanvas.timeCounter;
        GameCanvas.units[nChar].pending = false;
        game.prepareAi();
        // Reset so a value left from an earlier turn cannot trigger the phase-2 exit or the
        // fallback shot below.
        GameCanvas.fallbackStrength = 0;
        GameCanvas.fallbackAngle = 0;

        for (GameCanvas.aiPhase = 0; GameCanvas.aiPhase < 3; GameCanvas.aiPhase++)
        {
            // With aiMode 0, phase 0 only sets weapon 1 and skips its search, so phase 1 then
            // switches to weapon 0.
            if (GameCanvas.aiPhase == 0 && GameCanvas.aiMode == 0)
            {
                GameCanvas.shot.weapon = 1;
                continue;
            }

            // Phase 1 retries with the other basic weapon: 0 becomes 1, and any other weapon
            // becomes 0.
            if (GameCanvas.aiPhase == 1)
            {
                if (GameCanvas.shot.weapon == 0)
                {
                    GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 1;
                }
                else
                {
                    GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 0;
                }
            }
            else if (GameCanvas.aiPhase == 2)
            {
                // A recorded fallback ends the search here with bFound false, so the fallback
                // branch after the loops fires it instead of running phase 2.
                if (GameCanvas.fallbackStrength > 0)
                {
                    bFound = false;
                    break;
                }
                if (game.skipTurn(1)) return;
                GameCanvas.shot.weapon = 0;
            }

            // Each of the 17 angle indices is tried on the unit's own side and, when allowed, on
            // the opposite side before the next index.
            for (j = 0; j < 17; j++)
            {
                for (opposite = 0; opposite < 2; opposite++)
                {
                    int side = GameCanvas.units[nChar].side;
                    if (opposite == 1)
                    {
                        // The opposite side is tried only when both leftSideOpen and rightSideOpen
                        // are non-zero; side must be 3 or 4, since side - 3 picks one of the two
                        // angle rows.
                        if (GameCanvas.leftSideOpen == 0) continue;
                        if (GameCanvas.rightSideOpen == 0) continue;
                        if (side == 3) side = 4;
                        else side = 3;
                    }

                    GameCanvas.shot.angle = angles[side - 3][j];
                    int m = 0;
                    for (m = 0; m < 28; m++)
                    {
                        // Over the time budget, skipTurn may end the thread; otherwise this break
                        // and the checks after each loop unwind every loop with bFound false.
                        if (GameCanvas.aiStartTime - GameCanvas.timeCounter > GameCanvas.aiTimeLimit)
                        {
                            if (game.skipTurn(1)) return;
                            break;
                        }
                        // Phase 2 needs the mode-1 simulation to succeed, then reruns mode 0 and
                        // accepts only if checkHit(true) agrees. Because the checks after each
                        // loop break on phase 2, only angle index 0 on the unit's own side is
                        // tried, across all 28 strengths.
                        if (GameCanvas.aiPhase == 2)
                        {
                            if (game.simulateShot(GameCanvas.shot.angle, strengths[m], 1, side))
                            {
                                game.simulateShot(GameCanvas.shot.angle, strengths[m], 0, side);
                                if (GameCanvas.checkHit(true))
                                {
                                    GameCanvas.units[nChar].strength = strengths[m];
                                    bFound = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            if (game.simulateShot(GameCanvas.shot.angle, strengths[m], 0, side))
                            {
                                if (GameCanvas.shot.weapon == 1)
                                {
                                    // Accepted only when range is above 7 and within 2 of a
                                    // multiple of 10, and power rounds range to the nearest ten:
                                    // range 28 gives 28 % 10 = 8, accepted, power (28 + 5) / 10 =
                                    // 3, while range 15 gives 5 and is rejected.
                                    if (GameCanvas.shot.range > 7
                                            && (GameCanvas.shot.range % 10 <= 2 || GameCanvas.shot.range % 10 >= 8))
                                    {
                                        GameCanvas.units[nChar].power = (GameCanvas.shot.range + 5) / 10;
                                        GameCanvas.units[nChar].strength = strengths[m];
                                        bFound = true;
                                        break;
                                    }

                                    // A rejected range can still be used with weapon 6, or else 7,
                                    // when countNearby at the landing point is zero or less and
                                    // that item's count in the unit's inventory is positive.
                                    if (game.countNearby(GameCanvas.shot.posX, GameCanvas.shot.posY, 0) <= 0)
                                    {
                                        if (GameCanvas.inventories[nChar % 2].values[6] > 0)
                                        {
                                            GameCanvas.units[nChar].strength = strengths[m];
                                            GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 6;
                                            bFound = true;
                                            break;
                                        }
                                        else if (GameCanvas.inventories[nChar % 2].values[7] > 0)
                                        {
                                            GameCanvas.units[nChar].strength = strengths[m];
                                            GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 7;
                                            bFound = true;
                                            break;
                                        }
                                    }

                                    // no usable spot: abandon the rest of this phase
                                    j = 17;
                                    break;
                                }
                                else
                                {
                                    // Any weapon other than 1 accepts the first strength whose
                                    // simulation succeeds.
                                    GameCanvas.units[nChar].strength = strengths[m];
                                    bFound = true;
                                    break;
                                }
                            }
                        }
                    }
                    // j == 17 is set only by the weapon-1 rejection, so the first successful
                    // simulation that weapon 1 cannot use ends the whole phase: this breaks the
                    // side loop, and j++ then ends the angle loop.
                    if (bFound || GameCanvas.aiPhase == 2
                            || GameCanvas.aiStartTime - GameCanvas.timeCounter > GameCanvas.aiTimeLimit
                            || j == 17) break;
                } // for opposite
                if (bFound || GameCanvas.aiPhase == 2
                        || GameCanvas.aiStartTime - GameCanvas.timeCounter > GameCanvas.aiTimeLimit) break;
            }
            if (bFound || GameCanvas.aiPhase == 2
                    || GameCanvas.aiStartTime - GameCanvas.timeCounter > GameCanvas.aiTimeLimit) break;
        }

        if (bFound)
        {
            // After a phase-0 or phase-1 find with weapon 0, nextRandom(3) giving 0 or 1 swaps in
            // weapon 4 or 5 when that item's count is positive; any other result keeps weapon 0.
            if (GameCanvas.aiPhase != 2 && GameCanvas.shot.weapon == 0)
            {
                int nSpecial = GameCanvas.nextRandom(3);
                if (nSpecial == 0 && GameCanvas.inventories[nChar % 2].values[4] > 0)
                {
                    GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 4;
                }
                else if (nSpecial == 1 && GameCanvas.inventories[nChar % 2].values[5] > 0)
                {
                    GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 5;
                }
            }
            else if (GameCanvas.shot.weapon == 1)
            {
                // With weapon 1 the same kind of draw may swap in 7 or 6, again only when
                // countNearby at shot.posX, shot.posY is zero or less.
                int nSpecial = GameCanvas.nextRandom(3);
                if (nSpecial == 0 && GameCanvas.inventories[nChar % 2].values[7] > 0)
                {
                    if (game.countNearby(GameCanvas.shot.posX, GameCanvas.shot.posY, 0) <= 0)
                    {
                        GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 7;
                    }
                }
                else if (nSpecial == 1 && GameCanvas.inventories[nChar % 2].values[6] > 0)
                {
                    if (game.countNearby(GameCanvas.shot.posX, GameCanvas.shot.posY, 0) <= 0)
                    {
                        GameCanvas.shot.weapon = GameCanvas.units[nChar].weapon = 6;
                    }
                }
            }
            // State 66 is set before fire; a phase-2 find fires with false, while other finds and
            // the fallback fire with true.
            GameCanvas.gameState = 66;
            if (GameCanvas.aiPhase == 2) game.fire(false);
            else game.fire(true);
        }
        else if (GameCanvas.fallbackStrength > 0)
        {
            // Strength, angle and option come from the fallback fields, which are non-zero here
            // only if something set them after the reset at the start.
            GameCanvas.units[nChar].strength = GameCanvas.fallbackStrength;
            GameCanvas.shot.angle = GameCanvas.fallbackAngle;
            GameCanvas.units[nChar].option = GameCanvas.fallbackOption;
            GameCanvas.gameState = 66;
            game.fire(true);
        }
        else
        {
            // With no shot, the turn ends if skipTurn returns true; otherwise tryMove is
            // attempted.
            if (game.skipTurn(1)) return;
            if (game.tryMove()) return;
        }
    }
}
