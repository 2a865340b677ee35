// Connect four engine, run by CpuEngine in an off-screen WebView. It answers through the
// "interface" object. Board: 42 cells, index col * 6 + row, row 0 at the top; 0 empty, 1 the
// player, 2 the engine.
var COLS = 7, ROWS = 6, PLAYER = 1, ENGINE = 2;
var DIRECTIONS = [[1, 0], [0, 1], [1, 1], [1, -1]];

var level = 1;
var cpuFirst = false;
var board = [];
var trials = 0;
// The moves so far as digits, column 1 to 7. CpuEngine sends them back as a number literal while
// they are short, so no digit is 0.
var moves = "";
var over = false;

// Loads the game state and, when the engine is to move, moves at once. trials 0 lets the engine
// pick its playout count from the level.
function setComputer(newLevel, newCpuFirst, boardState, monteCarloTrials, positionLength) {
  level = newLevel;
  cpuFirst = newCpuFirst;
  board = boardState.split(",");
  for (var i = 0; i < board.length; i++) {
    board[i] = parseInt(board[i], 10);
  }
  trials = monteCarloTrials > 0 ? monteCarloTrials : 20 * level;
  moves = "" + positionLength;
  over = isFull(board);
  for (i = 0; i < board.length && !over; i++) {
    over = board[i] !== 0 && getFour(board, i) !== null;
  }
  if (!over && engineToMove()) {
    engineMove();
  }
}

// The player's move: ignored while the engine is to move, after the game is over and on a full
// column.
function setMove(col) {
  if (over || engineToMove() || getRow(board, col) < 0) {
    return;
  }
  var four = play(col, PLAYER);
  if (over) {
    endGame(four);
  } else {
    engineMove();
  }
}

function setComputerAndSetMove(newLevel, newCpuFirst, boardState, col, monteCarloTrials, positionLength) {
  setComputer(newLevel, newCpuFirst, boardState, monteCarloTrials, positionLength);
  setMove(col);
}

function engineToMove() {
  var player = 0, engine = 0;
  for (var i = 0; i < board.length; i++) {
    if (board[i] === PLAYER) player++;
    if (board[i] === ENGINE) engine++;
  }
  return cpuFirst ? player === engine : engine < player;
}

// The lowest free row of a column, -1 when it is full.
function getRow(cells, col) {
  for (var row = ROWS - 1; row >= 0; row--) {
    if (cells[col * ROWS + row] === 0) return row;
  }
  return -1;
}

function isFull(cells) {
  for (var col = 0; col < COLS; col++) {
    if (getRow(cells, col) >= 0) return false;
  }
  return true;
}

// The four cells in a row through the given cell, ascending, or null.
function getFour(cells, index) {
  var col = Math.floor(index / ROWS), row = index % ROWS;
  for (var d = 0; d < DIRECTIONS.length; d++) {
    var dc = DIRECTIONS[d][0], dr = DIRECTIONS[d][1];
    var back = countRun(cells, col, row, -dc, -dr);
    if (back + 1 + countRun(cells, col, row, dc, dr) >= 4) {
      var four = [];
      for (var k = 0; k < 4; k++) {
        four.push((col + (k - back) * dc) * ROWS + row + (k - back) * dr);
      }
      return four.sort(function (a, b) { return a - b; });
    }
  }
  return null;
}

// How many of the same player's chips follow the given cell in one direction.
function countRun(cells, col, row, dc, dr) {
  var player = cells[col * ROWS + row], count = 0;
  for (col += dc, row += dr; inside(col, row) && cells[col * ROWS + row] === player; col += dc, row += dr) {
    count++;
  }
  return count;
}

function inside(col, row) {
  return col >= 0 && col < COLS && row >= 0 && row < ROWS;
}

// Drops a chip and reports it; returns the four it completes, or null.
function play(col, player) {
  var row = getRow(board, col);
  board[col * ROWS + row] = player;
  moves += col + 1;
  var four = getFour(board, col * ROWS + row);
  over = four !== null || isFull(board);
  // isAI "true" marks the player's move: the engine moves next.
  interface.makeMove(col, row, player === PLAYER ? "true" : "false", over ? "true" : "false");
  interface.setBoardState(board.join(","));
  interface.setMonteCarloTrials(trials);
  interface.setPositionLength(moves);
  return four;
}

function endGame(four) {
  if (four === null) {
    interface.gameOver(0, "-1");
  } else {
    interface.gameOver(board[four[0]], four.join(","));
  }
}

// Chooses a column: a win in one first, then (from level 3) a block of the player's win in one,
// else the column whose random playouts score best for the engine.
function engineMove() {
  var scores = [], best = -1, col;
  var legal = 0;
  for (col = 0; col < COLS; col++) {
    if (getRow(board, col) >= 0) legal++;
  }
  var playouts = Math.max(1, Math.floor(trials / legal));
  for (col = 0; col < COLS; col++) {
    scores[col] = getRow(board, col) < 0 ? -1 : evaluate(col, playouts);
    // Ties go to the column nearer the centre.
    if (best < 0 || scores[col] > scores[best] ||
        (scores[col] === scores[best] && Math.abs(col - 3) < Math.abs(best - 3))) {
      best = col;
    }
  }
  var win = findWin(board, ENGINE);
  var block = level >= 3 ? findWin(board, PLAYER) : -1;
  col = win >= 0 ? win : block >= 0 ? block : best;
  var four = play(col, ENGINE);
  var score = four !== null ? 1 : scores[col];
  // The side the playouts judge ahead and how sure, 0 for even.
  interface.updateAnalysis(score >= 0.5 ? ENGINE : PLAYER, Math.round(Math.abs(score - 0.5) * 200));
  if (over) {
    endGame(four);
  }
}

// A column where the player completes four at once, or -1.
function findWin(cells, player) {
  for (var col = 0; col < COLS; col++) {
    var row = getRow(cells, col);
    if (row >= 0) {
      cells[col * ROWS + row] = player;
      var four = getFour(cells, col * ROWS + row);
      cells[col * ROWS + row] = 0;
      if (four !== null) return col;
    }
  }
  return -1;
}

// The engine's share of wins (a draw counts half) in random games after it plays col. From
// level 5 on, the players of a playout take a win in one and block the other's.
function evaluate(col, playouts) {
  var total = 0, free = 0;
  for (var i = 0; i < board.length; i++) {
    if (board[i] === 0) free++;
  }
  for (var n = 0; n < playouts; n++) {
    var cells = board.slice();
    var player = ENGINE, c = col, winner = 0, empty = free;
    while (true) {
      var row = getRow(cells, c);
      cells[c * ROWS + row] = player;
      if (getFour(cells, c * ROWS + row) !== null) {
        winner = player;
        break;
      }
      if (--empty === 0) break;
      player = 3 - player;
      c = level >= 5 ? findWin(cells, player) : -1;
      if (c < 0 && level >= 5) c = findWin(cells, 3 - player);
      while (c < 0 || getRow(cells, c) < 0) {
        c = Math.floor(Math.random() * COLS);
      }
    }
    total += winner === ENGINE ? 1 : winner === 0 ? 0.5 : 0;
  }
  return total / playouts;
}
