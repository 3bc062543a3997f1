package com.fenrilix.mathutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NeuralNetTest {
  private static final double[] X = { 0.1, 0.2, 0.3, 0.4, 0.5 };

  /** The cost printed on each line of a training run. */
  private static double[] costs(String out) {
    String[] lines = out.split("\\R");
    double[] costs = new double[lines.length];
    for (int i = 0; i < lines.length; i++) {
      assertTrue(lines[i], lines[i].startsWith("Cost = "));
      costs[i] = Double.parseDouble(lines[i].substring(7, lines[i].indexOf('\t')));
    }
    return costs;
  }

  @Test
  public void backPropagationMovesTheOutputTowardTheTarget() {
    NeuralNet net = new NeuralNet();
    net.forPropagate(X);
    double[][] out = net.getOutput();
    assertEquals(1, out.length);
    assertEquals(1, out[0].length);
    assertTrue(out[0][0] > 0 && out[0][0] < 1);

    net = new NeuralNet(8, 1, 5);
    net.forPropagate(X);
    double before = net.getOutput()[0][0];
    net.backPropagate(X, new double[] { 0 });
    net.forPropagate(X);
    assertTrue(net.getOutput()[0][0] < before);
  }

  @Test
  public void runLowersTheCostOfOneCase() throws Exception {
    NeuralNet net = new NeuralNet(8, 1, 5);
    double[] costs = costs(Console.capture(() -> net.run(800, X, new double[] { 0 })));
    assertEquals(2, costs.length);
    assertTrue(costs[1] < costs[0]);
  }

  @Test
  public void testLowersTheCostOfABatch() throws Exception {
    NeuralNet net = new NeuralNet(4, 4, 2);
    double[][] x = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 } };
    double[][] y = { { 0 }, { 1 }, { 1 }, { 0 } };
    double[] costs = costs(Console.capture(() -> net.test(800, x, y)));
    assertEquals(2, costs.length);
    assertTrue(costs[1] < costs[0]);
  }

  @Test
  public void xorGatePrintsCostAndEachPrediction() throws Exception {
    String out = Console.capture(() -> new NeuralNet(4, 1, 2).test2(1200));
    assertEquals(3, costs(out).length);
    assertTrue(out.contains("\t X4 = [["));
  }
}
