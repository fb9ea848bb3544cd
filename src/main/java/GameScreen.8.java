public final class GameScreen extends GameState {
	public static void setBitFlags(int[] offsets) {
		for (int i = 0; i < offsets.length; i++) {
			int bit = offsets[i];
			int slot = bit / 32;
			int shift = bit % 32;
			// Bit n lands in flags[n / 32 + 2] at position n % 32, so the first two words of flags
			// are never set here; bit 37 sets bit 5 of flags[3]. A negative offset yields a
			// negative shift and a slot below 2.
			flags[slot + 0x02] |= 1 << shift;
		}
	}
	
	// The low three bits of the encoded value select the mode; the higher bits carry its parameters.
	private static void configureSprite(int scriptId, int spriteId, int encoded) {
		Canvas2D anim = sprites[spriteId];

		int mode = encoded & 0x7;
		// Bit 3 clear means every layer in mode 1 is reset; when it is set, only the layers picked
		// by bits 4 upward are reset.
		boolean s = (encoded & 0x08) == 0;
		// Bit 12 clear replaces the two decoded bytes with 0 and -1 before they reach setLayer.
		boolean k = (encoded & 0x1000) == 0;

		int byte1, byte2, frame;
		if (mode == 6) {
			byte1 = 0;
			byte2 = -1;
			// In mode 6, bits 13..20 hold a frame index rather than the two bytes, so 0x2006
			// selects frame 1.
			frame = (encoded >> 13) & 0xFF;
		} else {
			// Outside mode 6, bits 13..20 and 21..28 form the two bytes; frame stays -1 so the
			// frame branch and its check further down tell the modes apart.
			byte1 = (encoded >> 13) & 0xFF;
			byte2 = (encoded >> 21) & 0xFF;
			frame = -1;
		}

		// Both fields are reset before any mode is applied, so a sprite never keeps a reversed
		// flag or parent coordinates from an earlier setup.
		anim.reversed = false;
		anim.coordFromParent = null;
		if (mode == 4) {
			anim.reversed = true;
			return;
		}
		// Mode 0 only resets the fields above; mode 4 also sets the reversed flag.
		if (mode == 0)
			return;
		if (k) {
			byte1 = 0;
			byte2 = -1;
		}

		if (mode == 1) {
			for (int layer = 0; layer < anim.slotCount; layer++) {
				// Layer n is chosen by bit 4 + n, so layer 2 is tested with 0x40.
				if (s || (encoded & (0x10 << layer)) != 0) {
					anim.setLayer(layer, byte1, byte2, -1);
					anim.clearLayer(layer);
				} else if (anim.coordFromParent != null) {
					anim.coordFromParent[layer] = null;
				}
			}
		}

		if (mode == 6 && frame >= 0) {
			anim.setFrame(frame);
		}
		// Bit 22 set leaves the animated flag untouched, and mode 6 with a frame also skips it, so
		// only the other modes call setAnimated; mode 1 passes false.
		boolean d = (encoded & 0x400000) == 0x400000;
		if (!d && frame == -1) {
			anim.setAnimated(mode != 1);
		}
	}
	
	// Each record is 9 bytes: type, slot, a big-endian config word at 3..6, resource file and entry.
	public static void loadRecord(int recordId) {
		int baseIndex = recordId * 9;
		byte type = dataBuf[baseIndex];
		int spriteId = dataBuf[baseIndex + 1] & 0xFF;
		int nameOff = dataBuf[baseIndex + 7] & 0xFF; 
		int nameLen = dataBuf[baseIndex + 8] & 0xFF;
		int configIndex = baseIndex + 3;
		// The config word is big-endian at record bytes 3..6: bytes 0x00 0x00 0x20 0x06 give
		// 0x2006.
		int configData = ((dataBuf[configIndex + 3] & 0xFF) + ((dataBuf[configIndex + 2] & 0xFF) << 8)
				+ ((dataBuf[configIndex + 1] & 0xFF) << 16) + ((dataBuf[configIndex] & 0xFF) << 24));
		switch (type) {
			case 0:
			case 4: {
				MathUtil.openResource("/" + nameOff);
				sprites[spriteId] = new Canvas2D(spriteId);
				sprites[spriteId].load(MathUtil.readResource(nameLen), 0, 0, -1);
				// Sprite 104 gets a fixed layer setup and is not localized.
				if (spriteId == 104) {
					sprites[spriteId].setLayer(0, 0, -1, -1);
					sprites[spriteId].setLayer(1, 0, 0, -1);
					sprites[spriteId].setLayer(1, 1, -1, 0);
					sprites[spriteId].setLayer(2, 0, 0, -1);
					sprites[spriteId].setLayer(2, 1, -1, 0);
					sprites[spriteId].setLayer(3, 0, 0, -1);
					sprites[spriteId].setLayer(3, 1, -1, 0);
					sprites[spriteId].setLayer(4, 0, 0, -1);
					sprites[spriteId].setLayer(4, 1, -1, 0);
					return;
				}

				int lang = language;
				int resOff = nameOff;
				int resLen = nameLen;
				// Each matching name pair is remapped by the current language to another resource
				// number and entry; language 0 or a language with no case keeps the record's own
				// pair.
				if (nameOff == 13 && nameLen == 0) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 14;
						resLen = 0;
						break;
					}
					case 2: {
						resOff = 15;
						resLen = 0;
						break;
					}
					case 3: {
						resOff = 16;
						resLen = 0;
						break;
					}
					case 4: {
						resOff = 17;
						resLen = 0;
						break;
					}
					case 5: {
						resOff = 18;
						resLen = 0;
						break;
					}
					case 6: {
						resOff = 19;
						resLen = 0;
						break;
					}
					case 7: {
						resOff = 20;
						resLen = 0;
						break;
					}
					}
				}
				if (nameOff == 1 && nameLen == 2) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					}
				}
				if (nameOff == 0 && nameLen == 3) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 2;
						resLen = 0;
						break;
					}
					case 2: {
						resOff = 3;
						resLen = 0;
						break;
					}
					case 3: {
						resOff = 4;
						resLen = 0;
						break;
					}
					case 4: {
						resOff = 5;
						resLen = 0;
						break;
					}
					case 5: {
						resOff = 6;
						resLen = 0;
						break;
					}
					case 6: {
						resOff = 7;
						resLen = 0;
						break;
					}
					case 7: {
						resOff = 8;
						resLen = 0;
						break;
					}
					}
				}
				if (nameOff == 1 && nameLen == 1) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 2;
						resLen = 1;
						break;
					}
					case 2: {
						resOff = 3;
						resLen = 1;
						break;
					}
					case 3: {
						resOff = 4;
						resLen = 1;
						break;
					}
					case 4: {
						resOff = 5;
						resLen = 1;
						break;
					}
					case 5: {
						resOff = 6;
						resLen = 1;
						break;
					}
					case 6: {
						resOff = 7;
						resLen = 1;
						break;
					}
					case 7: {
						resOff = 8;
						resLen = 1;
						break;
					}
					}
				}
				if (nameOff == 21 && nameLen == 1) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 23;
						resLen = 0;
						break;
					}
					case 2: {
						resOff = 24;
						resLen = 0;
						break;
					}
					case 3: {
						resOff = 25;
						resLen = 0;
						break;
					}
					case 4: {
						resOff = 26;
						resLen = 0;
						break;
					}
					case 5: {
						resOff = 27;
						resLen = 0;
						break;
					}
					case 6: {
						resOff = 28;
						resLen = 0;
						break;
					}
					case 7: {
						resOff = 29;
						resLen = 0;
						break;
					}
					}
				}
				if (nameOff == 32 && nameLen == 3) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 35;
						resLen = 0;
						break;
					}
					case 2: {
						resOff = 36;
						resLen = 0;
						break;
					}
					case 3: {
						resOff = 37;
						resLen = 0;
						break;
					}
					case 4: {
						resOff = 38;
						resLen = 0;
						break;
					}
					case 5: {
						resOff = 39;
						resLen = 0;
						break;
					}
					case 6: {
						resOff = 40;
						resLen = 0;
						break;
					}
					case 7: {
						resOff = 41;
						resLen = 0;
						break;
					}
					}
				}
				if (nameOff == 33 && nameLen == 0) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 35;
						resLen = 1;
						break;
					}
					case 2: {
						resOff = 36;
						resLen = 1;
						break;
					}
					case 3: {
						resOff = 37;
						resLen = 1;
						break;
					}
					case 4: {
						resOff = 38;
						resLen = 1;
						break;
					}
					case 5: {
						resOff = 39;
						resLen = 1;
						break;
					}
					case 6: {
						resOff = 40;
						resLen = 1;
						break;
					}
					case 7: {
						resOff = 41;
						resLen = 1;
						break;
					}
					}
				}
				if (nameOff == 33 && nameLen == 1) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 35;
						resLen = 2;
						break;
					}
					case 2: {
						resOff = 36;
						resLen = 2;
						break;
					}
					case 3: {
						resOff = 37;
						resLen = 2;
						break;
					}
					case 4: {
						resOff = 38;
						resLen = 2;
						break;
					}
					case 5: {
						resOff = 39;
						resLen = 2;
						break;
					}
					case 6: {
						resOff = 40;
						resLen = 2;
						break;
					}
					case 7: {
						resOff = 41;
						resLen = 2;
						break;
					}
					}
				}
				if (nameOff == 46 && nameLen == 0) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 49;
						resLen = 0;
						break;
					}
					case 2: {
						resOff = 50;
						resLen = 0;
						break;
					}
					case 3: {
						resOff = 51;
						resLen = 0;
						break;
					}
					case 4: {
						resOff = 52;
						resLen = 0;
						break;
					}
					case 5: {
						resOff = 53;
						resLen = 0;
						break;
					}
					case 6: {
						resOff = 54;
						resLen = 0;
						break;
					}
					case 7: {
						resOff = 55;
						resLen = 0;
						break;
					}
					}
				}
				if (nameOff == 47 && nameLen == 3) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 49;
						resLen = 1;
						break;
					}
					case 2: {
						resOff = 50;
						resLen = 1;
						break;
					}
					case 3: {
						resOff = 51;
						resLen = 1;
						break;
					}
					case 4: {
						resOff = 52;
						resLen = 1;
						break;
					}
					case 5: {
						resOff = 53;
						resLen = 1;
						break;
					}
					case 6: {
						resOff = 54;
						resLen = 1;
						break;
					}
					case 7: {
						resOff = 55;
						resLen = 1;
						break;
					}
					}
				}
				if (nameOff == 46 && nameLen == 4) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					case 1: {
						resOff = 49;
						resLen = 2;
						break;
					}
					case 2: {
						resOff = 50;
						resLen = 2;
						break;
					}
					case 3: {
						resOff = 51;
						resLen = 2;
						break;
					}
					case 4: {
						resOff = 52;
						resLen = 2;
						break;
					}
					case 5: {
						resOff = 53;
						resLen = 2;
						break;
					}
					case 6: {
						resOff = 54;
						resLen = 2;
						break;
					}
					case 7: {
						resOff = 55;
						resLen = 2;
						break;
					}
					}
				}
				if (nameOff == 1 && nameLen == 2) {
					switch (lang) {
					case 0: {
						resOff = nameOff;
						resLen = nameLen;
						break;
					}
					}
				}
				// The sprite is built a second time from the chosen resource, replacing the one
				// built at the start of this case.
				String resName = new StringBuffer().append("/").append(resOff).toString();
				MathUtil.openResource(resName);
				sprites[spriteId] = new Canvas2D(spriteId);
				sprites[spriteId].load(MathUtil.readResource(resLen), 0, 0, -1);
				// A zero config word leaves the sprite as loaded.
				if (configData != 0) {
					configureSprite(recordId, spriteId, configData);
				}
				break;
			}
			case 2: {
				// This only runs while no connection exists, so loading the record again after it
				// is set does nothing.
				if (MathUtil.connection == null) {
					MathUtil.openResource("/79");
					MathUtil.sendCommand(1, 2, 0);
				}
				break;
			}
			case 1: {
				System.out.println(new StringBuffer().append("Game.s_currentLangId==").append(language).toString());
				// Each language owns two consecutive resource numbers, data then index, so with
				// nameOff 60 and language 2 the files read are /64 and /65.
				int lang = language << 1;
				String resName = new StringBuffer().append("/").append(nameOff + lang).toString();
				MathUtil.openResource(resName);
				byte[] datas = MathUtil.readResource(nameLen);

				resName = new StringBuffer().append("/").append(nameOff + lang + 1).toString();
				MathUtil.openResource(resName);
				byte[] datas2 = MathUtil.readResource(0);

				// Index file: a little-endian entry count, then little-endian start offsets.
				int off = 0;
				// The count is two little-endian bytes; bytes 0x05 0x01 give 5 + 256 = 261
				// entries.
				int count = (datas2[off++] & 0xFF) + ((datas2[off++] & 0xFF) << 8);

				// offsets[0] stays 0, since a new short array is zero-filled, so the first entry
				// starts at byte 0 and only count - 1 start offsets are read from the file.
				short offsets[] = new short[count + 1];
				for (int i = 0; i < count - 1; i++) {
					offsets[i + 1] = (short) ((datas2[off++] & 0xFF) + ((datas2[off++] & 0xFF) << 8));
				}
				// The end of the data file closes the last entry, so entry count - 1 runs to
				// datas.length.
				offsets[count] = (short) datas.length;
				lineData = new byte[count][];
				for (int i = 0; i < count; i++) {
					// Each entry drops one byte before the next start, so an entry at offsets 10
					// and 20 yields 9 bytes. Offsets are masked with 0xFFFF because the short
					// array would sign-extend starts at or past 32768.
					int len = (offsets[i + 1] & 0xFFFF) - (offsets[i] & 0xFFFF) - 1;
					lineData[i] = new byte[len];
					System.arraycopy(datas, offsets[i] & 0xFFFF, lineData[i], 0, len);
				}
				break;
			}
			case 10: {
				MathUtil.openResource("/" + nameOff);
				chunks[spriteId] = MathUtil.readResource(nameLen);
				break;
			}
			case 9: {
				MathUtil.openResource("/" + nameOff);
				GameState.drawStatusBarData(spriteId, MathUtil.readResource(nameLen), configData);
				break;
			}
			case 7: {
				// Slot 22 keeps its old array reference until the new one is assigned below.
				if (chunks[spriteId] != null && spriteId != 22)
					chunks[spriteId] = null;
				MathUtil.openResource("/" + nameOff);
				byte[] ih = MathUtil.readResource(nameLen);
				// Slot 15 is stored as read; every other slot is decompressed in place and decoded
				// into a tree first.
				if (spriteId == 15) {
					chunks[spriteId] = ih;
				} else {
					MathUtil.decompress(ih);
					chunks[spriteId] = GameState.decodeTree(ih);
				}
				break;
			}
			case 8:
				// For this type the entry byte names another record, and that record's slot byte
				// picks the sprite; its signed byte would index a negative slot for values above
				// 127.
				configureSprite(nameLen, dataBuf[nameLen * 9 + 1], configData);
				break;
			case 11: {
				MathUtil.openResource("/" + nameOff);
				byte[] resData = MathUtil.readResource(nameLen);
				int off = 0;
				// The first byte is the group count, and each group is a length byte and then that
				// many bytes. Signed bytes make a count or length above 127 negative, so the array
				// creation fails.
				groups = new byte[resData[off++]][];
				for (int i = 0; i < groups.length; i++) {
					byte len = resData[off++];
					groups[i] = new byte[len];
					System.arraycopy(resData, off, groups[i], 0, len);
					off += len;
				}
				break;
			}
			default:
				break;
		}
	}
	
		
	private static void drawStage() {
		showHint();
		if (drawEnabled) {
			if (round == 0) {
				sprites[103].draw(graphics, 0, 160, 205, 0);
				sprites[103].draw(graphics, 1, 260, 280, 0);
				sprites[103].draw(graphics, 2, 160, 375, 0);
				sprites[103].draw(graphics, 3, 60,  280, 0);
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 4; j++) {
						sprites[75].draw(graphics, 0, BoardLayout.coords[0][i], BoardLayout.coords[1][j], 0);
						if (cells[i][j] == 100) {
							// Cells holding 100 all share the animation state in slots[0], so
							// every such cell on the board moves it on by one frame.
							int frame = sprites[75].getFrame(slots[0][3], slots[0][4]);
							sprites[75].draw(graphics, slots[0][3], frame, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.frameOffsets[0]);
							slots[0][4] = (slots[0][4] + 1) % sprites[75].getFrameCount(slots[0][3]);
						} else if (cells[i][j] > 0 && cells[i][j] <= maxSlot) {
						    int s = cells[i][j];
						    if (slots[s][3] >= 0) {
						    	int frame = sprites[75].getFrame(slots[s][3], slots[s][4]);
						    	sprites[75].draw(graphics, slots[s][3], frame, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.frameOffsets[0]);
								// A slot whose animation number is 1 modulo 3 falls back to the
								// one before it once its last frame shows, and one that is 2
								// modulo 3 stops at -1 and is not drawn again.
								if (slots[s][3] % 3 == 1 && slots[s][4] == sprites[75].getFrameCount(slots[s][3]) - 1) {
									slots[s][3] = slots[s][3] - 1;
									slots[s][4] = 0;
								} else if (slots[s][3] % 3 == 2 && slots[s][4] == sprites[75].getFrameCount(slots[s][3]) - 1) {
									slots[s][3] = -1;
								} else {
									slots[s][4] = (slots[s][4] + 1) % sprites[75].getFrameCount(slots[s][3]);
								}
							}
						}
					}
				}
			}
			switch (phase) {
				case 0:
					GameScreens.drawLabelAt(GameState.getString(566), 59, false);
					break;
				case 1:
					GameScreens.drawLabelAt(GameState.getString(567), 59, false);
					break;
			}
			if (round != 0) {
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 4; j++) {
						sprites[75].draw(graphics, 0, BoardLayout.coords[0][i], BoardLayout.coords[1][j], 0);
						if (cells[i][j] == 100) {
							int frame = sprites[75].getFrame(slots[0][3], slots[0][4]);
							sprites[75].draw(graphics, slots[0][3], frame, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.frameOffsets[0]);
							slots[0][4] = (slots[0][4] + 1) % sprites[75].getFrameCount(slots[0][3]);
						} else if (cells[i][j] > 0) {
							int anim = 0;
							// The tile's second byte picks the animation in steps of three,
							// starting from 2: value 2 gives animation 0 and value 4 gives 6.
							anim += 3 * (tileData[scrollX + i][scrollY + j][1] - 2);
							sprites[75].draw(graphics, anim, 0, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.frameOffsets[0]);
						}
					}
				}
			}
		}
		GameScreens.drawStatusBar();
		GameScreens.drawTimeLeft(-1, -1);
	}
	
	public static void updateMenu() {
		if (sceneChanged) {
			resetAll();
		}
		load(entries, entryData);
		update();
		showBanner(427 + selectedItem, 0, 0);

		// Every entry is reset to the unselected values first, so only one entry ever shows as
		// highlighted.
		for (int i = 0; i < entries.length; i++) {
			entries[i][8] = 0;
			entries[i][11] = 4112;
		}

		if (selectedSprite == null) {
			entries[selectedItem][8] = 9;
			entries[selectedItem][11] = 4119;
		} else if (selectedSprite != null) {
			entries[selectedSprite.targetY][8] = 9;
			entries[selectedSprite.targetY][11] = 4119;
		}

		// The confirm flag only counts while a sprite is selected, and it is cleared either way so
		// it does not fire again on the next update.
		if (isPressed(263184) || (confirmPressed && selectedSprite != null)) {
			confirmPressed = false;
			if (selectedSprite != null) {
				if (selectedSprite.targetY == 0) {
					selectedSprite = null;
					setScene(49);
				} else if (selectedSprite.targetY == 1) {
					selectedSprite = null;
					closeMenu();
					// nextState is set before setState so the state being entered can read where
					// to go after it.
					nextState = 2;
					setState(0);
				}
			} else {
				if (selectedItem == 0) {
					setScene(49);
				} else if (selectedItem == 1) {
					closeMenu();
					setState(2);
				}
			}
		}

	}
}
